package app.smiles;

public class SmilesResponse
{

    // The payload is not kept in this class; calling this always throws a NullPointerException.
    public SmilesData getData() {
        throw null;
    }
}
