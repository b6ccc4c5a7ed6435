package com.zalroZo.org.competicionesDeportivas.Util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalroZo.org.competicionesDeportivas.Entity.Competition;
import com.zalroZo.org.competicionesDeportivas.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Clase que contendrá todos los diálogos de la aplicación
 */
public class DialogCreator {


    /**
     * With checkStoredCompetitions true, the dialog warns that the list is not up to date and the
     * button only closes it. With false, it reports no connection and the button finishes the
     * activity.
     */
    public static AlertDialog createAlertConnectionDialog(final Activity originActivity, final boolean checkStoredCompetitions) {
        //Constructor de la ventana
        AlertDialog.Builder alertDialog=new AlertDialog.Builder(originActivity);

        alertDialog.setMessage(checkStoredCompetitions?R.string.listado_carreras_no_actualizado:R.string.no_conexion_internet);


        alertDialog.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int which){
                //Sin competiciones almacenadas se cierra la actividad
                if(!checkStoredCompetitions) {
                    originActivity.finish();
                }
            }

        });
        // The dialog is returned without being shown, so the caller must call show().
        return alertDialog.create();
    }


    /**
     * Crea un diálogo modal con la lista de competiciones de una fecha determinada.
     *
     * @param originActivity         Actividad de origen donde es mostrado el diálogo
     * @param competitionsListString lista de competiciones generada previamente
     * @param competitionDate        Fecha de las competiciones seleccionadas
     * @return AlertDialog con la lista de competiciones solicitadas
     */
    public static AlertDialog createDialogCompetitionsList(final Activity originActivity, String competitionsListString, Date competitionDate) {
        // SimpleDateFormat uses the device's default locale and time zone. The title reads as the
        // competiciones_del text, a space, then the date.
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");

        // The view is inflated with no parent, so it is attached only through setView.
        View view = LayoutInflater.from(originActivity).inflate(R.layout.dialog_list_competitions, null);
        TextView textview = (TextView) view.findViewById(R.id.textmsg);
        textview.setText(competitionsListString);
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(originActivity);
        alertDialog.setTitle(originActivity.getResources().getString(R.string.competiciones_del) + " " + formatter.format(competitionDate));
        alertDialog.setView(view);
        // A null listener still dismisses the dialog, so this button only closes it.
        alertDialog.setPositiveButton(android.R.string.yes, null);
        return alertDialog.create();
    }


    /**
     * Crea el diálogo para la activación del módulo GPS
     *
     * @param originActivity Actividad de origen donde es mostrado el diálogo
     * @return Diálogo de advertencia modal sobre GPS
     */
    public static AlertDialog createDialogGPSActivation(final Activity originActivity) {

        final AlertDialog.Builder builder = new AlertDialog.Builder(originActivity);
        // Being non-cancelable, the dialog ignores the back key and touches outside it. Only the
        // button closes it.
        builder.setMessage(originActivity.getResources().getString(R.string.please_turn_on_gps))
                .setCancelable(false)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                    }
                });
        return builder.create();
    }

    /**
     * Diálogo para guardar una competición en el calendario
     *
     * @param originActivity Actividad de origen donde es mostrado el diálogo
     * @param competicion Competición donde se ha realizado la pulsación larga
     * @return Diálogo de selección de competición
     */
    public static AlertDialog createDialogCompetitionSelection(final Activity originActivity, final Competition competicion)
    {
        AlertDialog.Builder alertDialog=new AlertDialog.Builder(originActivity);

        alertDialog.setMessage(R.string.desea_guardar_carrera_calendario);
        alertDialog.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int which){
                // The dialog is dismissed automatically after the calendar call returns.
                Utils.addCompetitionToCalendar(originActivity, competicion);
            }
        });
        alertDialog.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int which){
                // Cancelling also dismisses the dialog, and nothing else happens because no cancel
                // listener is set.
                dialog.cancel();
            }
        });
        return alertDialog.create();
    }

    /**
     * Crea un diálogo de opciones sobre la competición seleccionada. Para ello muestra el título y ofrece un
     * botón para añadir al calendario y en caso de tener enlace a la información de la competición muestra el botón.
     * @param context Contexto de la aplicación
     * @param competition Competición seleccionada sobre la que realizar el análisis
     * @return Diálogo con las opciones de la competición
     */
    public static AlertDialog createDialogCompetitionOptions(final Context context, final Competition competition) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_competition_options, null);
        ImageButton infoBtn = (ImageButton) view.findViewById(R.id.infoBtn);
        ImageButton calendarBtn = (ImageButton) view.findViewById(R.id.calendarBtn);
        TextView competitionTitle = (TextView) view.findViewById(R.id.competitionTitle);
        LinearLayout infoOptionsLayout = (LinearLayout) view.findViewById(R.id.infoOptionsLayout);
        // The info row is visible only when the competition has a non-empty URL, so infoBtn is
        // reachable only in that case.
        if (competition.getUrlEvento()!=null && !competition.getUrlEvento().equals("")) {
            infoOptionsLayout.setVisibility(View.VISIBLE);
        } else {
            infoOptionsLayout.setVisibility(View.GONE);
        }

        infoBtn.setOnClickListener(new View.OnClickListener() {
                                       @Override
                                       public void onClick(View view) {
                                           String url = competition.getUrlEvento();
                                           // The URL opens in whatever app handles its scheme. If
                                           // no app can handle it, startActivity throws
                                           // ActivityNotFoundException.
                                           Intent i = new Intent(Intent.ACTION_VIEW);
                                           i.setData(Uri.parse(url));
                                           context.startActivity(i);
                                       }
                                   }
        );

        calendarBtn.setOnClickListener(new View.OnClickListener() {
                                          @Override
                                          public void onClick(View view) {
                                              // Buttons inside a custom view do not dismiss the
                                              // dialog, so it stays open after adding to the
                                              // calendar.
                                              Utils.addCompetitionToCalendar(context, competition);
                                          }
                                      }
        );

        competitionTitle.setText(competition.getTitulo());

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setView(view);
        // The only dialog button, and it just closes the dialog.
        alertDialog.setPositiveButton(android.R.string.yes, null);
        return alertDialog.create();
    }


    /**
     * Crea un díalogo modal que pide al usuario establecer su posición
     *
     * @param originActivity Actividad sobre la que se desea mostrar el diálogo
     * @return AlertDialog correspondiente al diálogo creado
     */
    public static AlertDialog createDialogSavePositionActivation(final Activity originActivity) {

        final AlertDialog.Builder builder = new AlertDialog.Builder(originActivity);
        // Non-cancelable for the same reason as the GPS dialog: only the button closes it.
        builder.setMessage(originActivity.getResources().getString(R.string.please_set_your_position))
                .setCancelable(false)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                    }
                });
        return builder.create();
    }

}
