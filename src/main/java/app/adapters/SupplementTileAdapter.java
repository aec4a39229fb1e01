/*
 * Shows a product's supplement tiles as cards, each with a main image, an optional thumbnail logo,
 * a title, a description and a tint from the tile's colour value. Tiles come from the supplements
 * model passed to the constructor, and the count is zero when the model or its tile list is null.
 * Each holder keeps its card's original background so every bind can reset the colour before
 * applying the tile's own.
 */
package app.adapters;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.data.lookup.AppHelper;

import com.zalmefen.connect.models.ModelProductSupplements;
import com.zalmefen.connect.models.ModelProductSupplementsSectionTile;
import com.zalmefen.hcvmentertainer.R;

class SupplementTileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ModelProductSupplements supplements;

    SupplementTileAdapter(Activity activity, ModelProductSupplements supplements) {
        this.supplements = supplements;
    }

    @Override
    public int getItemCount() {
        return (supplements != null && supplements.getProductSupplementsSectionTiles()!=null) ? supplements.getProductSupplementsSectionTiles().size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SupplementViewHolder supplementViewHolder = ((SupplementViewHolder) holder);
        // Clears both images and restores the logo's visibility so a recycled card keeps nothing
        // from its previous tile.
        supplementViewHolder.image.setImageDrawable(null);
        supplementViewHolder.logo.setImageDrawable(null);
        supplementViewHolder.logo.setVisibility(View.VISIBLE);
        // The main image loads only for a non-empty URL; otherwise it stays cleared.
        if (supplements.getProductSupplementsSectionTiles().get(position).getMainImage() != null && !supplements.getProductSupplementsSectionTiles().get(position).getMainImage().equals("")) {
            AppHelper.displayImage(supplementViewHolder.image, supplements.getProductSupplementsSectionTiles().get(position).getMainImage());
        }
        // Without a thumbnail URL the logo view is set GONE, so it takes no space instead of
        // leaving a blank slot.
        if (supplements.getProductSupplementsSectionTiles().get(position).getThumbnailImage() != null && !supplements.getProductSupplementsSectionTiles().get(position).getThumbnailImage().equals("")) {
            AppHelper.displayImage(supplementViewHolder.logo, supplements.getProductSupplementsSectionTiles().get(position).getThumbnailImage());
        } else {
            supplementViewHolder.logo.setVisibility(View.GONE);
        }
        if (supplements.getProductSupplementsSectionTiles().get(position).getTitle() != null)
            supplementViewHolder.title.setText(supplements.getProductSupplementsSectionTiles().get(position).getTitle());
        else
            supplementViewHolder.title.setText("");
        if (supplements.getProductSupplementsSectionTiles().get(position).getDescription() != null)
            supplementViewHolder.description.setText(supplements.getProductSupplementsSectionTiles().get(position).getDescription());
        else
            supplementViewHolder.description.setText("");
        // The card's tag holds the adapter position of the tile it shows.
        supplementViewHolder.card.setTag(position);
        // A lone tile is stretched to the full width of the list.
        if (supplements.getProductSupplementsSectionTiles().size() == 1)
            supplementViewHolder.card.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        // Resets to the layout's own colour first, so a tile with no colour, or one that fails to
        // parse, does not keep a previous tile's tint.
        supplementViewHolder.card.setCardBackgroundColor(supplementViewHolder.defaultBackground);
        if (supplements.getProductSupplementsSectionTiles().get(position).getBorderColor()!=null) {
            try {
                // A six-digit RRGGBB value gets alpha 99 prepended, e.g. "FF0000" becomes
                // "#99FF0000", red at 153/255 or about 60 percent opacity. Other lengths are used
                // as they are, so "80FF0000" gives "#80FF0000".
                if(supplements.getProductSupplementsSectionTiles().get(position).getBorderColor().length()==6)
                {
                    supplementViewHolder.card.setCardBackgroundColor(Color.parseColor("#"+"99"+supplements.getProductSupplementsSectionTiles().get(position).getBorderColor()));
                }else {
                    supplementViewHolder.card.setCardBackgroundColor(Color.parseColor("#"+supplements.getProductSupplementsSectionTiles().get(position).getBorderColor()));
                }

            }catch (Exception e)
            {
                // parseColor throws on a malformed value; the exception is printed and the default
                // background stays.
                e.printStackTrace();
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_product_suppliment, parent, false);
        return new SupplementViewHolder(view);
    }

    private class SupplementViewHolder extends RecyclerView.ViewHolder {

        private CardView card;
        private ColorStateList defaultBackground;

        private ImageView image;
        private ImageView logo;
        private TextView title;
        private TextView description;

        private SupplementViewHolder(View view) {
            super(view);
            this.card = (CardView) view;
            // Captured once at creation, before any tint is applied, so it holds the layout's own
            // colour for every later reset.
            this.defaultBackground = this.card.getCardBackgroundColor();
            this.image = (ImageView) view.findViewById(R.id.iv_suppliment_image);
            this.logo = (ImageView) view.findViewById(R.id.iv_suppliment_logo);
            this.title = (TextView) view.findViewById(R.id.tv_suppliment_name);
            this.description = (TextView) view.findViewById(R.id.tv_suppliment_detail);
        }
    }

}
