/*
 * Gson wrapper whose data key holds the SmilesData block; it is null when that key is absent.
 */
package app.smiles;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SmilesResponse
{

    @SerializedName("data")
    @Expose
    private SmilesData data;

    public SmilesData getData() {
        return data;
    }
}
