/*
 * Checks the time rules of the model classes. Program's start and end are read from HH:mm clock
 * times around now, and its progress is computed from them. CurrentShow's start is built from
 * diena, laikas and hours, and its progress from its end date. The file also covers ShowList's
 * current position, ProgramEntry's display text with day labels, and DateUtils.parseMinutes. Times
 * are built relative to now, cut to the minute, so the checks hold at any hour.
 */
package lt.brinoria.android.common.model;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import lt.brinoria.android.R;
import lt.brinoria.android.common.DateUtils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

@RunWith(RobolectricTestRunner.class)
public class ModelRulesTest {

    /**
     * One day in milliseconds, used where a clock time rolls over to the day before or after.
     */
    private static final long DAY = TimeUnit.DAYS.toMillis(1);

    /** Now plus the given minutes, cut to the whole minute as the app's "HH:mm" times are. */
    private static Calendar in(int minutes) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MINUTE, minutes);
        // Zeroing seconds and milliseconds makes the millisecond comparisons exact against times
        // parsed back from HH:mm.
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    private static String format(String pattern, Calendar c) {
        return new SimpleDateFormat(pattern, Locale.US).format(c.getTime());
    }

    /**
     * A null next leaves kitos_laidos empty, and a null nextLaikas leaves next_laikas null, so
     * each source of the end time can be tested alone.
     */
    private static Program program(Calendar start, Calendar next, Calendar nextLaikas) {
        Program p = new Program();
        p.id = 1;
        p.zanro_id = 1;
        p.pavadinimas = "Žinios";
        p.laikas = format("HH:mm", start);
        p.kitos_laidos = new UpcomingShowList();
        if (next != null) {
            UpcomingShow show = new UpcomingShow();
            show.laikas = format("HH:mm", next);
            p.kitos_laidos.add(show);
        }
        p.next_laikas = nextLaikas == null ? null : format("HH:mm", nextLaikas);
        return p;
    }

    private static CurrentShow show(Calendar start, int minutes) {
        CurrentShow show = new CurrentShow();
        show.id = 1;
        show.televizijos_id = 1;
        show.pavadinimas = "Filmas";
        show.diena = format("yyyy-MM-dd", start);
        show.laikas = format("HH:mm", start);
        show.hours = format("HH", start);
        // The end is set directly from the start plus the given minutes, so progress depends only
        // on where now falls in that span.
        show.setEndDate(new Date(start.getTimeInMillis() + TimeUnit.MINUTES.toMillis(minutes)));
        return show;
    }

    @Test
    public void programStartIsTheLastTimeWithItsClockTimeNotAfterNow() {
        Calendar ahead = in(60);
        Calendar past = in(-30);

        // A start 60 minutes ahead would be after now, so it is read as the day before. For
        // example, at 10:00 a laikas of 11:00 means yesterday at 11:00.
        assertEquals(ahead.getTimeInMillis() - DAY,
                program(ahead, null, null).getStartDate().getTime());
        // A clock time 30 minutes ago is already not after now, so it stays today.
        assertEquals(past.getTime(), program(past, null, null).getStartDate());
    }

    @Test
    public void programEndIsTheNextStartNotBeforeNowPreferringTheUpcomingShow() {
        Calendar past = in(-30);
        Calendar ahead = in(30);
        Calendar later = in(90);

        // An upcoming show at a clock time 30 minutes ago lies before now, so the end rolls to the
        // same time one DAY later.
        assertEquals(past.getTimeInMillis() + DAY,
                program(in(-60), past, null).getEndDate().getTime());
        // The upcoming show's time ahead wins over next_laikas, even though next_laikas holds a
        // valid past time.
        assertEquals(ahead.getTime(), program(in(-60), ahead, past).getEndDate());
        // With no upcoming show, next_laikas gives the end.
        assertEquals(later.getTime(), program(in(-60), null, later).getEndDate());
    }

    @Test
    public void programProgressIsTheElapsedShareOrZeroWhenInvalid() {
        // 30 of 60 minutes have passed, so the progress is 50, with one point of tolerance.
        assertEquals(50, program(in(-30), in(30), null).getProgress(), 1);

        Program invalid = program(in(-30), in(30), null);
        // Setting zanro_id to 0 is enough to make the progress 0.
        invalid.zanro_id = 0;
        assertEquals(0, invalid.getProgress());
    }

    @Test
    public void currentShowStartsOnItsDayAtTheHoursOffsetRollingPastMidnight() throws Exception {
        CurrentShow show = new CurrentShow();
        show.diena = "2024-01-15";
        show.laikas = "20:30";
        show.hours = "25";

        // The result is the day after diena at 01:30: diena at midnight plus 25 hours, plus
        // laikas's 30 minutes. laikas's 20 hours play no part.
        assertEquals(DateUtils.getDateFormat().parse("2024-01-16 01:30"), show.getStartDate());
    }

    @Test
    public void currentShowProgressIsZeroBeforeProportionalDuringAndFullAfter() {
        // A show that starts in an hour has progress 0.
        assertEquals(0, show(in(60), 60).getProgress());
        // 30 of its 60 minutes have passed, so the progress is 50.
        assertEquals(50, show(in(-30), 60).getProgress(), 1);
        // A show that ended an hour ago stops at 100.
        assertEquals(100, show(in(-120), 60).getProgress());
    }

    @Test
    public void currentShowPositionIsTheLastStartedShowOrZero() {
        ShowList list = new ShowList();
        list.addAll(Arrays.asList(show(in(-120), 60), show(in(-60), 60), show(in(60), 60)));
        // The shows at index 0 and 1 have started and the third has not, so the position is the
        // last started one, index 1.
        assertEquals(1, list.getCurrentShowPosition());

        ShowList future = new ShowList();
        future.addAll(Arrays.asList(show(in(60), 60), show(in(120), 60)));
        // When no show has started yet, the position falls back to 0.
        assertEquals(0, future.getCurrentShowPosition());
    }

    private static ProgramEntry entry(LocalDate day, String channel) {
        ProgramEntry entry = new ProgramEntry();
        entry.diena = day.toString();
        entry.laikas = "20:30";
        // With no channel, televizija stays unset, so the text has no "per" part.
        if (channel != null) {
            entry.televizija = new Channel();
            entry.televizija.pavadinimas = channel;
        }
        return entry;
    }

    @Test
    public void entryTimeIsPrefixedWithItsDayLabelAndNamesTheChannel() {
        String[] labels = RuntimeEnvironment.getApplication().getResources()
                .getStringArray(R.array.day_title);
        LocalDate today;
        String[] shown;
        do { // again if midnight passed meanwhile
            today = LocalDate.now();
            shown = new String[]{entry(today.minusDays(1), "Kanalas 1").formatDisplayTime(labels),
                    entry(today, "Kanalas 1").formatDisplayTime(labels),
                    entry(today.plusDays(1), "Kanalas 1").formatDisplayTime(labels),
                    entry(today.plusDays(6), "Kanalas 1").formatDisplayTime(labels),
                    entry(today.plusDays(7), "Kanalas 1").formatDisplayTime(labels),
                    entry(today, null).formatDisplayTime(labels)};
        } while (!today.equals(LocalDate.now()));

        // Yesterday, today, tomorrow and six days ahead get a day label, seven days ahead shows
        // the bare time, and the entry with no channel ends after the time.
        assertArrayEquals(new String[]{"Vakar 20:30 per Kanalas 1", "Šiandien 20:30 per Kanalas 1",
                "Rytoj 20:30 per Kanalas 1", "Po 6 d. 20:30 per Kanalas 1", "20:30 per Kanalas 1",
                "Šiandien 20:30"}, shown);
    }

    @Test
    public void parseMinutesReadsHoursColonMinutesAndElseZero() {
        // 21 hours and 30 minutes give 21 × 60 + 30 = 1290.
        assertEquals(1290, DateUtils.parseMinutes("21:30"));
        // Null, empty, no colon and two colons all give 0; the text is passed as the assertion
        // message so a failure names the case.
        for (String text : new String[]{null, "", "2130", "1:2:3"}) {
            assertEquals(text, 0, DateUtils.parseMinutes(text));
        }
        // Exactly one colon with hours that are not digits reaches the number parse, which throws
        // instead of returning 0.
        assertThrows(NumberFormatException.class, () -> DateUtils.parseMinutes("ab:30"));
    }
}
