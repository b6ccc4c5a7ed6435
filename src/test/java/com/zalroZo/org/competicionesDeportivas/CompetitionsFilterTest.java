/*
 * Checks CompetitionsFilter.applyFilter against three fixture competitions, along with the
 * Competition comparators, Utils.distFrom and JsonParser.jsonToCompeticiones. Robolectric supplies
 * the application context, whose default preferences hold the saved position that the distance
 * criterion reads. The fixtures fall 10, 20 and 30 days after the epoch, with modalities 1, 2 and
 * 7 and communities 10, 13 and 1, so every expected result can be traced by hand.
 */
package com.zalroZo.org.competicionesDeportivas;

import static org.junit.Assert.*;

import android.content.Context;
import android.preference.PreferenceManager;

import com.zalroZo.org.competicionesDeportivas.Entity.Competition;
import com.zalroZo.org.competicionesDeportivas.Util.CompetitionsFilter;
import com.zalroZo.org.competicionesDeportivas.Util.JsonParser;
import com.zalroZo.org.competicionesDeportivas.Util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * The rules that the list, map and calendar rest on: the filter, the ordering and the parser.
 */
@RunWith(RobolectricTestRunner.class)
public class CompetitionsFilterTest {

    /**
     * DAY is a long, so products such as 30 * DAY = 2,592,000,000 ms stay correct past the int
     * maximum of 2,147,483,647.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Sets only the fields that the filter and the comparators read; every other field is left
     * unset.
     */
    private static Competition competition(String titulo, long idModalidad, long idComunidad, long fecha, String gmaps) {
        return new Competition().withTitulo(titulo).withIdModalidad(idModalidad).withIdComunidadAutonoma(idComunidad)
                .withFecha(new Date(fecha)).withLocalidadGmaps(gmaps);
    }

    private final Competition valencia = competition("Maratón de Valencia", 1, 10, 10 * DAY, "39.4699,-0.3763");
    private final Competition madrid = competition("Media Maratón de Madrid", 2, 13, 20 * DAY, "40.4168,-3.7038");
    private final Competition sevilla = competition("Cross de Itálica", 7, 1, 30 * DAY, "37.4419,-6.0447");
    private final List<Competition> all = Arrays.asList(valencia, madrid, sevilla);

    private List<Competition> apply(CompetitionsFilter filter) {
        return filter.applyFilter(all, context);
    }

    @Test
    public void criteriaAreJoinedByOrAndIdsAreOneAboveTheStoredValue() {
        // A filter with nothing set keeps the whole list, and a null list gives an empty result
        // rather than an exception.
        assertEquals(all, apply(new CompetitionsFilter()));
        assertTrue(new CompetitionsFilter().applyFilter(null, context).isEmpty());

        CompetitionsFilter filter = new CompetitionsFilter();
        // Stored modality 0 matches idModalidad 1 (Valencia). Adding community 12 matches
        // idComunidadAutonoma 13 (Madrid) and widens the result, because these two criteria are
        // alternatives.
        filter.setModalidad(0L);
        assertEquals(Collections.singletonList(valencia), apply(filter));
        filter.setcA(12L);
        assertEquals(Arrays.asList(valencia, madrid), apply(filter));
    }

    @Test
    public void dateBoundsAreInclusiveAndEitherMayBeMissing() {
        CompetitionsFilter filter = new CompetitionsFilter();
        // A start of day 20 keeps days 20 and 30. Adding an end of day 20 leaves only Madrid on
        // day 20, so both bounds include their own day. Dropping the start then keeps days 10 and
        // 20.
        filter.setInitDate(new Date(20 * DAY));
        assertEquals(Arrays.asList(madrid, sevilla), apply(filter));
        filter.setEndDate(new Date(20 * DAY));
        assertEquals(Collections.singletonList(madrid), apply(filter));
        filter.setInitDate(null);
        assertEquals(Arrays.asList(valencia, madrid), apply(filter));
    }

    @Test
    public void distanceCountsKilometresFromTheSavedPosition() {
        // Madrid to Valencia comes to about 302 km by the haversine formula, checked within 3 km.
        assertEquals(302, Utils.distFrom(40.4168f, -3.7038f, 39.4699f, -0.3763f), 3);
        // The position is stored as the raw bits of a double in long preferences, which is the
        // form the filter reads.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putLong("myLat", Double.doubleToLongBits(40.4168)).putLong("myLong", Double.doubleToLongBits(-3.7038)).commit();

        CompetitionsFilter filter = new CompetitionsFilter();
        // From Madrid, distance 0 keeps only Madrid itself. 320 adds Valencia at about 302 km,
        // while Sevilla, roughly 390 km away, stays out.
        filter.setKmDistance(0L);
        assertEquals(Collections.singletonList(madrid), apply(filter));
        filter.setKmDistance(320L);
        assertEquals(Arrays.asList(valencia, madrid), apply(filter));
    }

    @Test
    public void titleTextIsACaseInsensitivePartOfTheTitleAndNarrowsTheOtherCriteria() {
        // The upper-case text still matches both Maratón titles. Modality 6 (idModalidad 7,
        // Sevilla) then empties the result, because the text must match as well. An empty text no
        // longer restricts anything.
        CompetitionsFilter filter = new CompetitionsFilter().withFilterText("MARATÓN");
        assertEquals(Arrays.asList(valencia, madrid), apply(filter));
        filter.setModalidad(6L);
        assertTrue(apply(filter).isEmpty());
        filter.setFilterText("");
        assertEquals(Collections.singletonList(sevilla), apply(filter));
    }

    @Test
    public void competitionsOrderByDateOrByModality() {
        List<Competition> sorted = new ArrayList<>(Arrays.asList(sevilla, valencia, madrid));
        // A plain Competition instance acts as the default comparator, which orders by date
        // ascending: 10, 20, 30 days.
        Collections.sort(sorted, new Competition());
        assertEquals(all, sorted);
        Collections.sort(sorted, Collections.reverseOrder(Competition.Comparators.FECHA));
        assertEquals(Arrays.asList(sevilla, madrid, valencia), sorted);
        // The modality order 1, 2, 7 happens to coincide with the date order here.
        Collections.sort(sorted, Competition.Comparators.MODALIDAD);
        assertEquals(all, sorted);
    }

    @Test
    public void parserReadsTheApiFieldsAndGivesNothingForAnUnreadableBody() {
        List<Competition> parsed = new JsonParser().jsonToCompeticiones(
                "[{\"id\":3,\"titulo\":\"Cross\",\"idModalidad\":7,\"localidadGmaps\":\"37.4,-6.0\",\"fecha\":1800180000000}]");
        assertEquals(1, parsed.size());
        assertEquals(Long.valueOf(7), parsed.get(0).getIdModalidad());
        assertEquals(new Date(1800180000000L), parsed.get(0).getFecha());
        // urlEvento is absent from the JSON, so it reads as null. The fecha number becomes a Date
        // of that many milliseconds.
        assertNull(parsed.get(0).getUrlEvento());

        // The HTML body fails JSON parsing, and the null body is caught before parsing; both give
        // empty lists.
        assertTrue(new JsonParser().jsonToCompeticiones("<html>error</html>").isEmpty());
        assertTrue(new JsonParser().jsonToCompeticiones(null).isEmpty());
    }
}
