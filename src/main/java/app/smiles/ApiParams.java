package app.smiles;

import java.util.HashMap;

/**
 * The request fields that buying a smile reward sends (Smile's "apiparams" object, e.g.
 * {"smile_product_code":"..."}), posted as given.
 */
public class ApiParams extends HashMap<String, String> {
}
