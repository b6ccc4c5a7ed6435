/*
 * Binds one Competition to a row of the competitions list: title, town and date go to three text
 * views, and a round badge gets a short label and a colour picked from the competition's modality
 * id. The row's root view reports both taps and long presses to one ItemClickListener, passing a
 * flag that tells them apart. Calls must follow this order: create the holder (directly or through
 * newInstance), call setClickListener before the row can be touched, then call
 * setCompeticionSeleccionada each time the row is bound to another competition.
 */
package com.zalroZo.org.competicionesDeportivas.RecyclerView.Competitions;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zalroZo.org.competicionesDeportivas.Entity.Competition;
import com.zalroZo.org.competicionesDeportivas.Listener.ItemClickListener;
import com.zalroZo.org.competicionesDeportivas.R;

/**
 * Esta clase define el ViewHolder de cada raw del RecyclerView asociado al
 * listado de competiciones y define qué datos de la competición se mostrarán.
 */
public class RecyclerItemViewHolderCompetition extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {


    /**
     * Null until setClickListener runs; onClick and onLongClick call it directly, so it must be
     * set before the row is touched.
     */
    private ItemClickListener clickListener;
    private TextView competicionTitulo;
    private TextView competicionFecha;
    private TextView competicionLocalidad;
    private TextView mtextViewLogo;
    /**
     * Kept only to resolve badge colours from resources in setImageCompetition.
     */
    private Context context;

    /**
     * The holder registers itself on the row's root view, so a touch on the row reaches onClick or
     * onLongClick below.
     */
    public RecyclerItemViewHolderCompetition(View parent, Context context) {
        super(parent);
        parent.setOnClickListener(this);
        parent.setOnLongClickListener(this);
        this.context = context;

        // All four ids must exist in the row layout passed in; a missing one leaves its field null
        // and the first setText on it in a later bind fails.
        competicionTitulo = (TextView) parent.findViewById(R.id.competicionTitulo);
        competicionFecha = (TextView) parent.findViewById(R.id.competicionFecha);
        competicionLocalidad = (TextView) parent.findViewById(R.id.competicionLocalidad);
        mtextViewLogo = (TextView) parent.findViewById(R.id.textViewLogo);
    }

    /**
     * Crea un nuevo ViewHolder
     *
     * @param parent  Vista padre asociada a este holder
     * @param context Contexto de la aplicación
     * @return Devuelve el nuevo ViewHolder generado con los datos aportados.
     */
    public static RecyclerItemViewHolderCompetition newInstance(View parent, Context context) {
        return new RecyclerItemViewHolderCompetition(parent, context);
    }

    /**
     * Define la competición que se mostrará en esta vista
     *
     * @param competicionSeleccionada Competición de la vista actual
     */
    public void setCompeticionSeleccionada(Competition competicionSeleccionada) {
        // All three text views and the badge are overwritten on every bind, so a recycled row
        // never keeps text or colour from the competition it showed before.
        competicionTitulo.setText(competicionSeleccionada.getTitulo());
        competicionLocalidad.setText(competicionSeleccionada.getLocalidad());
        competicionFecha.setText(competicionSeleccionada.getFechaString());
        setImageCompetition(competicionSeleccionada);
    }

    /**
     * Define la imagen que se muestra en función del tipo de competición (mostrarán la inicial del tipo de competicion)
     *
     * @param competicionSeleccionada competición seleccionada para obtener el tipo
     */
    private void setImageCompetition(Competition competicionSeleccionada) {
        Long modalidad = competicionSeleccionada.getIdModalidad();
        // The logo background must be a LayerDrawable holding a GradientDrawable layer with id
        // itemShape, or these casts fail. It is mutated so that rows don't share one colour.
        GradientDrawable shape = (GradientDrawable)((LayerDrawable)mtextViewLogo.getBackground().mutate()).findDrawableByLayerId(R.id.itemShape);
        // Ids 1 to 20 each pick a label string and a colour, for example 16 gives the triatlon
        // label on FireBrick. Some repeat: 7 and 18 both show the cross label (DarkTurquoise and
        // GreenYellow), and 1 and 9 share Chartreuse. A null modality id fails on intValue instead
        // of reaching default.
        switch (modalidad.intValue()) {
            case 1:
                mtextViewLogo.setText(R.string.maraton);
                shape.setColor(context.getResources().getColor(R.color.Chartreuse));
                break;
            case 2:
                mtextViewLogo.setText(R.string.media_maraton);
                shape.setColor(context.getResources().getColor(R.color.MediumAquamarine));
                break;
            case 3:
                mtextViewLogo.setText(R.string.diez);
                shape.setColor(context.getResources().getColor(R.color.MediumSlateBlue));
                break;
            case 4:
                mtextViewLogo.setText(R.string.btt);
                shape.setColor(context.getResources().getColor(R.color.DarkSlateBlue));
                break;
            case 5:
                mtextViewLogo.setText(R.string.cicloturismo);
                shape.setColor(context.getResources().getColor(R.color.MediumSeaGreen));
                break;
            case 6:
                mtextViewLogo.setText(R.string.carrera_popular);
                shape.setColor(context.getResources().getColor(R.color.LightSeaGreen));
                break;
            case 7:
                mtextViewLogo.setText(R.string.cross);
                shape.setColor(context.getResources().getColor(R.color.DarkTurquoise));
                break;
            case 8:
                mtextViewLogo.setText(R.string.legua);
                shape.setColor(context.getResources().getColor(R.color.DarkBlue));
                break;
            case 9:
                mtextViewLogo.setText(R.string.milla);
                shape.setColor(context.getResources().getColor(R.color.Chartreuse));
                break;
            case 10:
                mtextViewLogo.setText(R.string.carrera_monta);
                shape.setColor(context.getResources().getColor(R.color.PaleVioletRed));
                break;
            case 11:
                mtextViewLogo.setText(R.string.maraton_monta);
                shape.setColor(context.getResources().getColor(R.color.Maroon));
                break;
            case 12:
                mtextViewLogo.setText(R.string.fondo);
                shape.setColor(context.getResources().getColor(R.color.SandyBrown));
                break;
            // Shows the same otros label as default but on DarkSalmon, so an explicit 13 and an
            // unknown id still differ by colour.
            case 13:
                mtextViewLogo.setText(R.string.otros);
                shape.setColor(context.getResources().getColor(R.color.DarkSalmon));
                break;
            case 14:
                mtextViewLogo.setText(R.string.subida);
                shape.setColor(context.getResources().getColor(R.color.Orchid));
                break;
            case 15:
                mtextViewLogo.setText(R.string.marcha_sende);
                shape.setColor(context.getResources().getColor(R.color.Tan));
                break;
            case 16:
                mtextViewLogo.setText(R.string.triatlon);
                shape.setColor(context.getResources().getColor(R.color.FireBrick));
                break;
            case 17:
                mtextViewLogo.setText(R.string.duatlon);
                shape.setColor(context.getResources().getColor(R.color.LightSteelBlue));
                break;
            case 18:
                mtextViewLogo.setText(R.string.cross);
                shape.setColor(context.getResources().getColor(R.color.GreenYellow));
                break;
            case 19:
                mtextViewLogo.setText(R.string.carrera_obs);
                shape.setColor(context.getResources().getColor(R.color.DarkOrchid));
                break;
            case 20:
                mtextViewLogo.setText(R.string.ultratrail);
                shape.setColor(context.getResources().getColor(R.color.MediumPurple));
                break;
            // Any id outside 1 to 20, including 0 and negatives, lands here with the otros label
            // on DarkSeaGreen.
            default:
                mtextViewLogo.setText(R.string.otros);
                shape.setColor(context.getResources().getColor(R.color.DarkSeaGreen));
                break;
        }
    }

    /**
     * Establece el listener asociado a esta vista
     *
     * @param itemClickListener Listener de clicks en la vista actual
     */
    public void setClickListener(ItemClickListener itemClickListener) {
        // Replaces any earlier listener, so a recycled holder can be handed a new one on each
        // bind.
        this.clickListener = itemClickListener;
    }

    @Override
    public void onClick(View view) {
        // false tells the shared listener this was a normal tap.
        this.clickListener.onClick(view, false);
    }


    @Override
    public boolean onLongClick(View view) {
        // true marks a long press; returning true consumes the event so Android does not also
        // deliver a normal click for the same press.
        this.clickListener.onClick(view, true);
        return true;
    }

}
