/*
 * Serializable program record whose start and end times come from time-of-day strings placed
 * relative to the current day and cached on first use. getStartDate puts laikas on today, or on
 * yesterday if that would be in the future. getEndDate puts the first kitos_laidos entry's time,
 * or else next_laikas, on today, or on tomorrow if that would be in the past. getProgress turns
 * both into a percentage.
 */
package lt.brinoria.android.common.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import lt.brinoria.android.common.DateUtils;

public class Program extends BaseEntity<Program> implements Serializable {

	private static final long serialVersionUID = 1L;

	public int id = 0;
	public int zanro_id = 0;
	public String photo_thumb = null;
	public String laikas = null;
	public UpcomingShowList kitos_laidos = null;
	public String pavadinimas = null;
	public String aprasymas = null;
	public String logo = null;
	public String televizija = null;
	public String next_laikas = null;
	public String next_pavadinimas = null;
	public String next_aprasymas = null;
	
	private Date startDate = null;
	private Date endDate = null;

	/**
	 * fillDefaults alone does not satisfy this, because it leaves the ids at zero and laikas and
	 * pavadinimas empty.
	 */
	public boolean isValid() {
		return id > 0 && zanro_id > 0 && !TextUtils.isEmpty(laikas) && !TextUtils.isEmpty(pavadinimas)
				&& kitos_laidos != null;
	}

	public void fillDefaults() {
		photo_thumb = photo_thumb == null ? "" : photo_thumb;
		laikas = laikas == null ? "" : laikas;
		kitos_laidos = kitos_laidos == null ? new UpcomingShowList() : kitos_laidos;
		pavadinimas = pavadinimas == null ? "" : pavadinimas;
		aprasymas = aprasymas == null ? "" : aprasymas;
		logo = logo == null ? "" : logo;
		televizija = televizija == null ? "" : televizija;
		next_laikas = next_laikas == null ? "" : next_laikas;
		next_pavadinimas = next_pavadinimas == null ? "" : next_pavadinimas;
		next_aprasymas = next_aprasymas == null ? "" : next_aprasymas;
	}

	/**
	 * Without fillDefaults, a null laikas or pavadinimas is printed as "null".
	 */
	public String getTitleLine() {
		return String.format("%s %s", laikas, pavadinimas);
	}

	public String getNextTitleLine() {
		return String.format("%s %s", next_laikas, next_pavadinimas);
	}

	public String getChannelName() {
		return televizija != null ? televizija : "";
	}

	public String getTitle() {
		return pavadinimas != null ? pavadinimas : "";
	}

	public Date getStartDate() {
		if (startDate == null) {
			Calendar calendar = Calendar.getInstance();
			// now is read before the fields are zeroed, so the comparison below uses the real
			// current time.
			Date now = calendar.getTime();
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			calendar.set(Calendar.HOUR_OF_DAY, 0);
			calendar.set(Calendar.MINUTE, 0);
			calendar.add(Calendar.MINUTE, DateUtils.parseMinutes(laikas));
			Date newDate = calendar.getTime();
			// Moves a future start back one day; if laikas parses to 1410 minutes and it is 01:00
			// now, the start becomes 23:30 yesterday.
			if (newDate.after(now)) {
				calendar.add(Calendar.HOUR_OF_DAY, -24);
			}
			startDate = calendar.getTime();
		}
		return startDate;
	}

	public Date getEndDate() {
		if (endDate == null) {
			Calendar calendar = Calendar.getInstance();
			Date now = calendar.getTime();
			calendar.set(Calendar.HOUR_OF_DAY, 0);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);

			// Prefers the first upcoming show's time. With neither source, the end stays at
			// today's midnight, which is before now and so becomes tomorrow's midnight.
			if (kitos_laidos != null && kitos_laidos.size() > 0) {
				UpcomingShow upcomingShow = kitos_laidos.get(0);
				calendar.add(Calendar.MINUTE, DateUtils.parseMinutes(upcomingShow.laikas));
			} else if (!TextUtils.isEmpty(next_laikas)) {
				calendar.add(Calendar.MINUTE, DateUtils.parseMinutes(next_laikas));
			}

			// Moves a past end forward one day, so a program that runs past midnight ends
			// tomorrow.
			if (calendar.getTime().before(now)) {
				calendar.add(Calendar.HOUR_OF_DAY, 24);
			}
			endDate = calendar.getTime();
		}
		return endDate;
	}

	/**
	 * Unlike CurrentShow, there is no live check. Elapsed time is capped at the total, so once the
	 * cached end passes, the value stays at 100. For example, a start of 20:00, an end of 21:00
	 * and a current time of 20:15 give 900 of 3600 seconds, which is 25.
	 */
	public int getProgress() {
		int progress = 0;
		if (isValid()) {
			Date now = new Date();
			Date startDate = getStartDate();
			Date endDate = getEndDate();
			long totalSeconds = TimeUnit.MILLISECONDS.toSeconds(Math.abs(endDate.getTime() - startDate.getTime()));
			long elapsedSeconds = TimeUnit.MILLISECONDS.toSeconds(Math.abs(now.getTime() - startDate.getTime()));
			long seconds = elapsedSeconds > totalSeconds ? totalSeconds : elapsedSeconds;
			progress = (int) (seconds * (100.0/totalSeconds));
		}
		return progress;
	}

}
