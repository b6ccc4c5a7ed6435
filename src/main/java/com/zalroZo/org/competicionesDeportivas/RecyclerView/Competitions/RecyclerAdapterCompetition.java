/*
 * Binds a list of Competition objects to rows inflated from item_competition. onCreateViewHolder
 * builds a holder for each inflated row, and onBindViewHolder hands it the competition at that
 * position plus a click listener. A tap on the row shows DialogCreator's options dialog and a long
 * press shows its save-to-calendar dialog. The list is kept by reference, and getItemCount reads
 * its current size.
 */
package com.zalroZo.org.competicionesDeportivas.RecyclerView.Competitions;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalroZo.org.competicionesDeportivas.Entity.Competition;
import com.zalroZo.org.competicionesDeportivas.Listener.ItemClickListener;
import com.zalroZo.org.competicionesDeportivas.R;
import com.zalroZo.org.competicionesDeportivas.Util.DialogCreator;

import java.util.List;

/**
 * Adaptador del listado de competiciones: una fila por competición. Una pulsación abre el diálogo
 * de opciones y una pulsación larga el de guardar en el calendario.
 */
public class RecyclerAdapterCompetition extends RecyclerView.Adapter<RecyclerItemViewHolderCompetition> {

    private List<Competition> competitionsList;

    public RecyclerAdapterCompetition(List<Competition> competitionsList) {
        this.competitionsList = competitionsList;
    }

    @Override
    public RecyclerItemViewHolderCompetition onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false: the parent only supplies layout params, and the RecyclerView
        // attaches the row itself.
        View rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_competition, parent, false);
        return RecyclerItemViewHolderCompetition.newInstance(rowView, parent.getContext());
    }

    @Override
    public void onBindViewHolder(final RecyclerItemViewHolderCompetition holder, int position) {
        // Final so that the listener opens the dialogs for this position's competition; a later
        // bind replaces both the competition and the listener.
        final Competition competition = competitionsList.get(position);
        holder.setCompeticionSeleccionada(competition);
        holder.setClickListener(new ItemClickListener() {
            @Override
            public void onClick(View view, boolean isLongClick) {
                if (isLongClick) {
                    // This path requires the row's context to be an Activity for the cast to
                    // succeed.
                    DialogCreator.createDialogCompetitionSelection((Activity) view.getContext(), competition).show();
                } else {
                    DialogCreator.createDialogCompetitionOptions(view.getContext(), competition).show();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return competitionsList.size();
    }
}
