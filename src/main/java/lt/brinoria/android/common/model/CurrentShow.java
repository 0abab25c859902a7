/*
 * Serializable show record whose start time is computed lazily from diena, laikas and hours and
 * then cached, while the end time must be supplied through setEndDate. isLive, hasStarted and
 * getProgress compare the current time against these dates. getEndDate returns null until it is
 * set, so isLive and a valid show's getProgress need setEndDate to be called first.
 * description_visible is transient and is not serialized.
 */
package lt.brinoria.android.common.model;

import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;

import java.io.Serializable;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import lt.brinoria.android.common.DateUtils;

public class CurrentShow extends BaseEntity<CurrentShow> implements Serializable {

	private static final long serialVersionUID = 1L;

	public transient boolean description_visible = false;

	public long id = 0;
	public String diena = null;
	public String televizija = null;
	public String logo = null;
	public String photo_thumb = null;
	public int televizijos_id = 0;
	public String laikas = null;
	public String pavadinimas = null;
	public String aprasymas = null;
	public String hours = null;

	private Date startDate = null;
	private Date endDate = null;

	public boolean isValid() {
		return id > 0 && televizijos_id > 0 && !TextUtils.isEmpty(pavadinimas);
	}

	private int getHoursValue() {
		// A hours string that is not numeric makes parseInt throw NumberFormatException.
		return hours == null ? 0 : Integer.parseInt(hours);
	}

	private Date computeStartDate() {
		int offset = getHoursValue();
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);

		try {
			Date date = DateUtils.getDateFormat().parse(String.format("%s %s", diena, laikas));
			cal.setTime(date);
		} catch (ParseException e) {
			Crashlytics.logException(e);
			e.printStackTrace();
		}

		// Discards the parsed hour and adds hours in its place, while the parsed minutes stay; if
		// the parsed time is 21:30 and hours is "2", the result is 02:30 on the parsed day.
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.add(Calendar.HOUR_OF_DAY, offset);

		return cal.getTime();
	}

	public Date getStartDate() {
		if (startDate == null) {
			startDate = computeStartDate();
		}
		return startDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public boolean isLive() {
		Date date = new Date();
		// Both comparisons are strict, so at exactly the start or end instant this is false.
		return date.after(getStartDate()) && date.before(getEndDate());
	}

	public boolean hasStarted() {
		Date date = new Date();
		return date.after(getStartDate());
	}

	/**
	 * Gives 0 for an invalid show or one not yet live, 100 once the end has passed, and otherwise
	 * the elapsed share of the duration rounded down; 30 minutes into a 60-minute show gives 50.
	 */
	public int getProgress() {
		int progress = 0;
		if (isValid()) {
			Date date = new Date();
			boolean isLive = isLive();
			boolean hasFinished = date.after(getEndDate());
			if (isLive) {
				long totalSeconds = TimeUnit.MILLISECONDS.toSeconds(Math.abs(getEndDate().getTime() - getStartDate().getTime()));
				long elapsedSeconds = TimeUnit.MILLISECONDS.toSeconds(Math.abs(date.getTime() - getStartDate().getTime()));
				long seconds = elapsedSeconds > totalSeconds ? totalSeconds : elapsedSeconds;
				progress = (int) (seconds * (100.0/totalSeconds));
			} else if (hasFinished) {
				progress = 100;
			}
		}
		return progress;
	}

}
