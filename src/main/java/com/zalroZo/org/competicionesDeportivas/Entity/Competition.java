/*
 * Holds one sports competition as a mutable bean in which every field has a getter, a setter and a
 * chaining with-method that sets the field and returns the same object. The date field drives
 * ordering. The class is itself a Comparator whose compare delegates to the static FECHA
 * comparator, and a second static comparator orders by modality id. getFechaString renders that
 * same date as day-month-year text.
 */
package com.zalroZo.org.competicionesDeportivas.Entity;

import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;

/**
 * Because the comparator is implemented on the entity, any instance, even an empty one, can be
 * passed where a Comparator<Competition> is needed; its own fields play no part in compare.
 */
public class Competition implements Comparator<Competition>{

    private static final long serialVersionUID = 1L;

    private Long id;
    private String titulo;
    private Long idModalidad;
    private Long idComunidadAutonoma;
    private String localidad;
    private String localidadGmaps;
    private String urlEvento;
    /**
     * Read by FECHA and by getFechaString, and both dereference it, so sorting or formatting a
     * competition without a date throws NullPointerException.
     */
    private Date fecha;
    private String infoExtra;
    private Date fechaCreacion;
    private String urlCartel;
    private Long puntuacionPositiva;
    private Long puntuacionNegativa;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * Same effect as setId but returns this so calls can be chained, for example new
     * Competition().withId(1L).withTitulo(t); every other with-method follows this pattern.
     */
    public Competition withId(Long id) {
        this.id = id;
        return this;
    }

    public String getTitulo() {
        return titulo;
    }

    public void setTitulo(String titulo) {
        this.titulo = titulo;
    }

    public Competition withTitulo(String titulo) {
        this.titulo = titulo;
        return this;
    }

    public Long getIdModalidad() {
        return idModalidad;
    }

    public void setIdModalidad(Long idModalidad) {
        this.idModalidad = idModalidad;
    }

    public Competition withIdModalidad(Long idModalidad) {
        this.idModalidad = idModalidad;
        return this;
    }


    public Long getIdComunidadAutonoma() {
        return idComunidadAutonoma;
    }

    public void setIdComunidadAutonoma(Long idComunidadAutonoma) {
        this.idComunidadAutonoma = idComunidadAutonoma;
    }

    public Competition withIdComunidadAutonoma(Long idComunidadAutonoma) {
        this.idComunidadAutonoma = idComunidadAutonoma;
        return this;
    }

    public String getLocalidad() {
        return localidad;
    }

    public void setLocalidad(String localidad) {
        this.localidad = localidad;
    }

    public Competition withLocalidad(String localidad) {
        this.localidad = localidad;
        return this;
    }

    public String getLocalidadGmaps() {
        return localidadGmaps;
    }

    public void setLocalidadGmaps(String localidadGmaps) {
        this.localidadGmaps = localidadGmaps;
    }

    public Competition withLocalidadGmaps(String localidadGmaps) {
        this.localidadGmaps = localidadGmaps;
        return this;
    }

    public String getUrlEvento() {
        return urlEvento;
    }

    public void setUrlEvento(String urlEvento) {
        this.urlEvento = urlEvento;
    }

    public Competition withUrlEvento(String urlEvento) {
        this.urlEvento = urlEvento;
        return this;
    }

    public Date getFecha() {
        return fecha;
    }

    public void setFecha(Date fecha) {
        this.fecha = fecha;
    }

    public Competition withFecha(Date fecha) {
        this.fecha = fecha;
        return this;
    }

    public String getFechaString() {
        // A new SimpleDateFormat is built on each call, using the default locale and time zone;
        // the pattern zero-pads day and month, so day 5 of month 3 prints as 05-03 followed by the
        // four-digit year.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        return sdf.format(this.fecha);
    }

    public String getInfoExtra() {
        return infoExtra;
    }

    public void setInfoExtra(String infoExtra) {
        this.infoExtra = infoExtra;
    }

    public Competition withInfoExtra(String infoExtra) {
        this.infoExtra = infoExtra;
        return this;
    }

    public Date getFechaCreacion() {
        return fechaCreacion;
    }

    public void setFechaCreacion(Date fechaCreacion) {
        this.fechaCreacion = fechaCreacion;
    }

    public Competition withFechaCreacion(Date fechaCreacion) {
        this.fechaCreacion = fechaCreacion;
        return this;
    }

    public String getUrlCartel() {
        return urlCartel;
    }

    public void setUrlCartel(String urlCartel) {
        this.urlCartel = urlCartel;
    }

    public Competition withUrlCartel(String urlCartel) {
        this.urlCartel = urlCartel;
        return this;
    }

    public Long getPuntuacionPositiva() {
        return puntuacionPositiva;
    }

    public void setPuntuacionPositiva(Long puntuacionPositiva) {
        this.puntuacionPositiva = puntuacionPositiva;
    }

    public Competition withPuntuacionPositiva(Long puntuacionPositiva) {
        this.puntuacionPositiva = puntuacionPositiva;
        return this;
    }

    public Long getPuntuacionNegativa() {
        return puntuacionNegativa;
    }

    public void setPuntuacionNegativa(Long puntuacionNegativa) {
        this.puntuacionNegativa = puntuacionNegativa;
    }

    public Competition withPuntuacionNegativa(Long puntuacionNegativa) {
        this.puntuacionNegativa = puntuacionNegativa;
        return this;
    }

    @Override
    public String toString() {
        // Concatenates every field; null fields print as null and both dates use Date.toString.
        return "Track [id=" + id + ", titulo=" + titulo + ", idModalidad="
                + idModalidad + ", localidad=" + localidad +", , idComunidadAutonoma="
                + idComunidadAutonoma + ", localidadGmaps=" + localidadGmaps + "urlEvento=" + urlEvento +", fecha=" + fecha + ", infoExtra=" + infoExtra + ", fechaCreacion=" + fechaCreacion +
                ", urlCartel=" + urlCartel + ", puntuacionPositiva=" + puntuacionPositiva + ", puntuacionNegativa=" + puntuacionNegativa +"]";
    }
    /*
     * This method compares two Competitions objects
     * @return in relation to each other as:
	 * less than 0 (THE FIRST ONE LESS THAN THE SECOND).
	 * equal to 0 (BOTH A AND B ARE EQUAL).
	 * greater than 0 (THE FIRST ONE IS GREATER THAN THE SECOND).
     */


    @Override
    public int compare(Competition competicion1, Competition competicion2) {
        // Ignores this instance and returns whatever Comparators.FECHA returns; since FECHA is not
        // final, assigning another comparator to it changes this method too.
        return Comparators.FECHA.compare(competicion1, competicion2);
    }


    // COMPARATOR INNER CLASSES

    public static class Comparators {

        /**
         * Orders by date ascending through Date.compareTo: an earlier fecha in c1 gives a negative
         * result and equal instants give 0.
         */
        public static Comparator<Competition> FECHA = new Comparator<Competition>() {

            @Override
            public int compare(Competition c1, Competition c2) {
                return c1.getFecha().compareTo(c2.getFecha());

            }
        };

        public static Comparator<Competition> MODALIDAD = new Comparator<Competition>() {

            @Override
            public int compare(Competition c1, Competition c2) {

                // The ids are unboxed for < and >, so two distinct Long objects with the same
                // value still give 0, and ids 2 and 7 give -1; a null id throws
                // NullPointerException.
                return c1.getIdModalidad() < c2.getIdModalidad() ? -1
                        : c1.getIdModalidad() > c2.getIdModalidad() ? 1 : 0;
            }
        };



    }

}
