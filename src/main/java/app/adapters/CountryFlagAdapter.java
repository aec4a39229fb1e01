/*
 * Lists countries with a name, a flag image read from app assets and one highlighted selected row.
 * setCountries copies the given models into the adapter's own list and setSelectedPosition marks a
 * row; both refresh the list. Each time a row is bound, getView calls loadFlag, which reads
 * flags/<shortname>@2x.png, decodes it and trims its transparent margin with
 * cropTransparentBorders before setting it on the row's image view. Flags are decoded and cropped
 * again on every bind, with no caching.
 */
package app.adapters;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.zalmefen.connect.customviews.RoundedImageView;
import com.zalmefen.connect.models.CountryItemModel;
import com.zalmefen.hcvmentertainer.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

@Instrumented
public class CountryFlagAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;

    private ArrayList<CountryItemModel> countries;

    /**
     * -1 means no row is selected; any other value is compared with the position being bound.
     */
    private int selectedPosition = -1;

    public CountryFlagAdapter(Context context) {
        this.context = context;
        countries = new ArrayList<CountryItemModel>();
        inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Finds the first and last columns and rows holding a pixel that is not fully transparent
     * (ARGB value 0), scanning inward from each edge, then cuts the bitmap to that box shrunk by a
     * fixed inset of 2 pixels on the left, top and right and 3 on the bottom. Each outer loop
     * stops once its bound holds a non-zero value.
     */
    public Bitmap cropTransparentBorders(Bitmap bitmap) {

        int emptyPixelColor = 0;
        int height = bitmap.getHeight();
        int width = bitmap.getWidth();

        int x, y;

        int start_x_pos = 0, start_y_pos = 0, end_x_pos = 0, end_y_pos = 0;

        // searches left to right
        for (x = 0; x < width && start_x_pos == 0; x++) {
            for (y = 0; y < height; y++) {
                if (bitmap.getPixel(x, y) != emptyPixelColor) {
                    start_x_pos = x;
                    break;
                }
            }
        }

        // searches RIGHT to left
        for (x = width - 1; x >= 0 && end_x_pos == 0; x--) {
            for (y = 0; y < height; y++) {
                if (bitmap.getPixel(x, y) != emptyPixelColor) {
                    end_x_pos = x;
                    break;
                }
            }
        }

        // Searches top to bottom
        for (y = 0; y < height && start_y_pos == 0; y++) {
            for (x = 0; x < width; x++) {
                if (bitmap.getPixel(x, y) != emptyPixelColor) {
                    start_y_pos = y;
                    break;
                }
            }
        }

        // Search bottom to top
        for (y = height - 1; y >= 0 && end_y_pos == 0; y--) {
            for (x = 0; x < width; x++) {
                if (bitmap.getPixel(x, y) != emptyPixelColor) {
                    end_y_pos = y;
                    break;
                }
            }
        }

        // For a 100x80 image whose visible pixels span x 10..89 and y 5..74, the box becomes x
        // 12..87 and y 7..71, giving a 75x64 crop. createBitmap throws IllegalArgumentException
        // when width or height comes out zero or negative, as on a fully transparent image where
        // every bound stays 0.
        start_x_pos = start_x_pos + 2;
        start_y_pos = start_y_pos + 2;
        end_x_pos = end_x_pos - 2;
        end_y_pos = end_y_pos - 3;

        Bitmap bit = Bitmap.createBitmap(bitmap, start_x_pos, start_y_pos,
                end_x_pos - start_x_pos, end_y_pos - start_y_pos);
        return bit;
    }

    /**
     * An open or decode failure is swallowed and leaves bitmap null; the stream is closed in the
     * finally block either way.
     */
    public Bitmap loadAssetBitmap(Context context, String path) {

        AssetManager manager = context.getAssets();
        InputStream is = null;
        Bitmap bitmap = null;
        try {
            is = manager.open(path);
            bitmap = BitmapFactoryInstrumentation.decodeStream(is);
        } catch (IOException ioex) {
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException closeEx) {
                }
            }
        }

        // Cropping runs after the stream is closed; a null bitmap makes it throw, and loadFlag
        // catches that.
        bitmap = cropTransparentBorders(bitmap);

        return bitmap;
    }

    /**
     * Returns the adapter's live list, not a copy; changing it without calling
     * notifyDataSetChanged leaves the view out of date.
     */
    public ArrayList<CountryItemModel> getCountries() {
        return countries;
    }

    public void loadFlag(String shortname, RoundedImageView flag) {
        try {
            Bitmap bm = loadAssetBitmap(context,
                    String.format("flags/%s@2x.png", shortname));
            flag.setImageBitmap(bm);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Null input keeps the current rows but still refreshes. Otherwise the models are copied into
     * this adapter's own list, so later changes to the caller's list are not seen.
     */
    public void setCountries(ArrayList<CountryItemModel> countries) {
        if (countries != null) {
            this.countries.clear();
            this.countries.addAll(countries);
        }
        notifyDataSetChanged();
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return countries != null ? countries.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CountryFlagViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(
                    R.layout.item_layout_demographic, null);

            holder = new CountryFlagViewHolder();
            holder.name = (TextView) convertView
                    .findViewById(R.id.textview_countryname);
            holder.flag = (RoundedImageView) convertView
                .findViewById(R.id.iv_logo);
            holder.selection = convertView.findViewById(R.id.selection);
            convertView.setTag(holder);
        } else {
            // Only the name and selection are cleared on reuse; the flag is replaced only when the
            // new row has a shortname.
            holder = (CountryFlagViewHolder) convertView.getTag();

            holder.name.setText("");
            holder.selection.setSelected(false);

        }

        try {
            holder.name.setText(countries.get(position).getName());

            if (countries.get(position).getShortname() != null) {
                loadFlag(countries.get(position).getShortname(),holder.flag);
            }

            // Selection state and background are set on both branches so a recycled row never
            // keeps an old highlight.
            if (selectedPosition != -1 && selectedPosition == position) {
                holder.selection.setSelected(true);
                convertView.setBackgroundColor(context.getResources().getColor(R.color.color_demographic_content_selection));
            } else {
                holder.selection.setSelected(false);
                convertView.setBackgroundColor(Color.TRANSPARENT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

    class CountryFlagViewHolder {
        public TextView name;
        public RoundedImageView flag;
        public View selection;
    }
}
