/*
 * Holds optional criteria (modality, cA, a date range, a distance from the user's saved position,
 * title text) and applies them to a list of competitions. A null field turns its criterion off.
 * applyFilter keeps a competition as soon as any one set criterion matches, keeps all competitions
 * only when none of the first five is set, and then narrows that result by title text in a second
 * pass.
 */
package com.zalroZo.org.competicionesDeportivas.Util;

import android.content.Context;
import android.preference.PreferenceManager;

import com.zalroZo.org.competicionesDeportivas.Entity.Competition;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CompetitionsFilter implements Serializable {

    /**
     * Zero-based: applyFilter adds one before comparing, so 0 selects competitions whose
     * idModalidad is 1.
     */
    Long modalidad;
    Date initDate;
    Date endDate;
    /**
     * Same plus-one offset as modalidad, matched against idComunidadAutonoma.
     */
    Long cA;
    /**
     * Compared directly with the value Utils.distFrom returns, so both must use the same unit.
     */
    Long kmDistance;
    String filterText;

    /**
     * Aplica el filtro definido a la lista de competiciones proporcionada como parámetro. El orden de filtrado es el siguiente:
     * primero por tipo de modalidad, luego por Comunidad autónoma, luego por rango de fechas (inicial y final) y por último
     * por distancia.
     *
     * @param competitionsList       Listado de competiciones a filtrar
     * @param context applicatio context needed for get GPS coordinates
     * @return Nuevo listado de competiciones con los filtros aplicados.
     */
    public List<Competition> applyFilter(List<Competition> competitionsList, Context context) {
        // Both result lists are new, so the caller's list is not modified; a null input returns an
        // empty list.
        List<Competition> filteredCompetitionsList = new ArrayList<>();
        List<Competition> textFilteredCompetitionsList = new ArrayList<>();
        if (competitionsList != null) {
            for (int i = 0; i < competitionsList.size(); i++) {
                Competition competitionSel = competitionsList.get(i);
                // Each matching branch adds and continues, so a competition is added at most once
                // and criteria combine as OR. Example: modalidad 2 and cA 0 keep a competition
                // with idModalidad 3 even when its idComunidadAutonoma is 5.
                if (getModalidad() != null && competitionSel.getIdModalidad()==(getModalidad()+1)) {
                    filteredCompetitionsList.add(competitionSel);
                    continue;
                }
                if (getcA() != null && competitionSel.getIdComunidadAutonoma()==(getcA() + 1)) {
                    filteredCompetitionsList.add(competitionSel);
                    continue;
                }
                // Date bounds are inclusive, and a competition exactly on initDate or endDate is
                // kept. With one bound missing, only the other one applies.
                if (getInitDate() != null && getEndDate() != null && competitionSel.getFecha().compareTo(getInitDate()) >= 0 && competitionSel.getFecha().compareTo(getEndDate()) <= 0) {
                    filteredCompetitionsList.add(competitionSel);
                    continue;
                } else if (getInitDate() != null && getEndDate() == null && competitionSel.getFecha().compareTo(getInitDate()) >= 0) {
                    filteredCompetitionsList.add(competitionSel);
                    continue;
                } else if (getEndDate() != null && getInitDate() == null && competitionSel.getFecha().compareTo(getEndDate()) <= 0) {
                    filteredCompetitionsList.add(competitionSel);
                    continue;
                }
                if (getKmDistance() != null) {
                        // The position is stored as the raw long bits of a double; a missing
                        // preference reads as 0L, which decodes to 0.0.
                        double myLatitude = Double.longBitsToDouble(PreferenceManager.getDefaultSharedPreferences(context).getLong("myLat", 0));
                        double myLongitude = Double.longBitsToDouble(PreferenceManager.getDefaultSharedPreferences(context).getLong("myLong", 0));
                        // localidadGmaps must hold latitude and longitude separated by a comma,
                        // both parseable as doubles, or this throws and the whole call fails.
                        String[] competitionCoordinates=competitionSel.getLocalidadGmaps().split(",");
                        float distance = Utils.distFrom((float) myLatitude, (float) myLongitude, (float) Double.parseDouble(competitionCoordinates[0]), (float) Double.parseDouble(competitionCoordinates[1]));
                        if (distance <= getKmDistance()) {
                            filteredCompetitionsList.add(competitionSel);
                            continue;
                        }
                }
                // Reached only when no criterion matched; if none is set at all, every competition
                // is kept, so an empty filter passes the whole list on.
                if (getModalidad() == null && getInitDate() == null && getEndDate() == null && getcA() == null && getKmDistance() == null) {
                    filteredCompetitionsList.add(competitionSel);
                    continue;
                }
            }
            if (filteredCompetitionsList != null) {
                // With no text the first-pass list itself is returned, not a copy.
                if (getFilterText() == null) {
                    textFilteredCompetitionsList = filteredCompetitionsList;
                } else {
                    for (int i = 0; i < filteredCompetitionsList.size(); i++) {
                        Competition competitionSel = filteredCompetitionsList.get(i);
                        // contains with an empty string is always true, so an empty text keeps
                        // every competition, the same as null.
                        if (getFilterText() != null && ((competitionSel.getTitulo().toUpperCase().contains(getFilterText().toUpperCase())) || getFilterText().equals(""))) {
                            textFilteredCompetitionsList.add(competitionSel);
                            continue;
                        }
                    }
                }
            }
        }

        return textFilteredCompetitionsList;
    }

    public String getFilterText() {
        return filterText;
    }

    public void setFilterText(String filterText) {
        this.filterText = filterText;
    }

    public CompetitionsFilter withFilterText(String filterText) {
        this.filterText = filterText;
        return this;
    }

    public Long getKmDistance() {
        return kmDistance;
    }

    public void setKmDistance(Long kmDistance) {
        this.kmDistance = kmDistance;
    }

    public Long getcA() {
        return cA;
    }

    public void setcA(Long cA) {
        this.cA = cA;
    }

    public Long getModalidad() {
        return modalidad;
    }

    public void setModalidad(Long modalidad) {
        this.modalidad = modalidad;
    }

    public Date getInitDate() {
        return initDate;
    }

    public void setInitDate(Date initDate) {
        this.initDate = initDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }
}
