package com.zalroZo.org.competicionesDeportivas.RecyclerView.Categories;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * ViewHolderHeader en el que no irá registrado ningún par (onClickListener, longClickListener)
 */
public class RecyclerHeaderViewHolder extends RecyclerView.ViewHolder {

    /**
     * Registers no click or long-click listener, so header rows do not react to taps.
     */
    public RecyclerHeaderViewHolder(View itemView) {
        super(itemView);
    }

}
