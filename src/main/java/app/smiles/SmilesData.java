/*
 * Gson model of the data block: the list of smile entries plus the current and expired counts.
 */
package app.smiles;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class SmilesData
{

    @SerializedName("smiles")
    @Expose
    private List<Smile> smiles = new ArrayList();
    @SerializedName("current_smiles")
    @Expose
    private int currentSmiles;
    @SerializedName("expired_smiles")
    @Expose
    private int expiredSmiles;

    public SmilesData()
    {

    }

    /**
     * Returns the current_smiles count, while getCurrentSmiles returns the smiles list.
     */
    public int getSmiles() {
        return currentSmiles;
    }

    public int getExpiredSmiles() {
        return expiredSmiles;
    }

    public List<Smile> getCurrentSmiles() {
        return smiles;
    }


    public String toString() {
        return "Data{" +
                "smiles=" + smiles +
                ", currentSmiles=" + currentSmiles +
                ", expiredSmiles=" + expiredSmiles +
                '}';
    }
}
