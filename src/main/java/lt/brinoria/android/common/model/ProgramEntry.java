/*
 * Serializable schedule entry that formats its day and time for display and links to its Channel
 * through televizija.
 */
package lt.brinoria.android.common.model;

import java.io.Serializable;

import org.joda.time.DateTime;
import org.joda.time.Days;

public class ProgramEntry extends BaseEntity<ProgramEntry> implements Serializable {

	private static final long serialVersionUID = 1L;

	public long id = 0;
	public String diena = null;
	public String laikas = null;
	public String pavadinimas = null;
	public String tekstas = null;
	public String pic = null;
	public int video_type = 0;
	public String video_link = null;
	public String url = null;
	public Channel televizija = null;
	
	/**
	 * Prefixes a label chosen by the day offset of diena from today: index 0 for yesterday, 1 for
	 * today, and so on. With three labels, tomorrow uses dateLabels[2], while an offset of 2 would
	 * need index 3 and gets no prefix. laikas is then appended, followed by "per" and the channel
	 * name when that is known.
	 */
	public String formatDisplayTime(String[] dateLabels) {
		StringBuilder b = new StringBuilder();
		
		DateTime date = DateTime.parse(diena).withTimeAtStartOfDay();
		DateTime currentDateTime = DateTime.now().withTimeAtStartOfDay();
		
		int daysBetween = Days.daysBetween(currentDateTime, date).getDays();
		
		if (daysBetween >= -1 && daysBetween < dateLabels.length-1) {
			b.append(dateLabels[daysBetween+1]).append(" ");
		}
		
		if (televizija != null && televizija.pavadinimas != null) {
			b.append(String.format("%s per %s", laikas, televizija.pavadinimas));
		} else {
			b.append(laikas);
		}
		
		return b.toString();
	}
	
}
