/*
 * Fetches a URL's body and turns a JSON array of competitions into Competition objects.
 * getJSONFromUrl returns the raw text or null, and jsonToCompeticiones accepts either, turning
 * null, empty or malformed input into an empty list. Three static helpers read each field and give
 * null for keys that are absent or JSON null. No state is kept between calls.
 */
package com.zalroZo.org.competicionesDeportivas.Util;

import com.zalroZo.org.competicionesDeportivas.Entity.Competition;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;

/**
 * Descarga el listado de competiciones del API y lo convierte en objetos Competition.
 */
public class JsonParser {

    /**
     * The body of an HTTP GET of the URL, or null when the request fails.
     */
    public String getJSONFromUrl(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // A status other than 200 yields null before any body is read, and the finally block
            // still disconnects.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns how many bytes it filled, so only that many are copied; -1 marks the
            // end of the stream.
            for (int read; (read = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, read);
            }
            // Decoding once every chunk is collected keeps a UTF-8 character that is split across
            // two 4096-byte reads intact.
            return body.toString("UTF-8");
        } catch (IOException e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * The competitions of a JSON array; an empty or unreadable body gives an empty list.
     */
    public ArrayList<Competition> jsonToCompeticiones(String json) {
        ArrayList<Competition> competiciones = new ArrayList<>();
        // Null is what a failed download from getJSONFromUrl produces.
        if (json == null || json.equals("")) {
            return competiciones;
        }
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                competiciones.add(new Competition()
                        .withId(getLong(object, "id"))
                        .withTitulo(getString(object, "titulo"))
                        .withIdModalidad(getLong(object, "idModalidad"))
                        .withIdComunidadAutonoma(getLong(object, "idComunidadAutonoma"))
                        .withLocalidad(getString(object, "localidad"))
                        .withLocalidadGmaps(getString(object, "localidadGmaps"))
                        .withUrlEvento(getString(object, "urlEvento"))
                        .withFecha(getDate(object, "fecha"))
                        .withInfoExtra(getString(object, "infoExtra"))
                        .withFechaCreacion(getDate(object, "fechaCreacion"))
                        .withUrlCartel(getString(object, "urlCartel"))
                        .withPuntuacionPositiva(getLong(object, "puntuacionPositiva"))
                        .withPuntuacionNegativa(getLong(object, "puntuacionNegativa")));
            }
        } catch (JSONException e) {
            // Clearing makes the result all or nothing. One malformed element, a non-numeric id,
            // or a body that is no JSON array, such as an HTML error page, gives an empty list
            // rather than the competitions read before the failure.
            competiciones.clear();
        }
        return competiciones;
    }

    private static String getString(JSONObject object, String name) throws JSONException {
        // isNull is true both for a missing key and for an explicit JSON null, so optional fields
        // become null instead of throwing.
        return object.isNull(name) ? null : object.getString(name);
    }

    private static Long getLong(JSONObject object, String name) throws JSONException {
        return object.isNull(name) ? null : object.getLong(name);
    }

    private static Date getDate(JSONObject object, String name) throws JSONException {
        // The value is taken as milliseconds since the epoch.
        return object.isNull(name) ? null : new Date(object.getLong(name));
    }
}
