package lt.brinoria.android.common.model;

import java.io.Serializable;

/**
 * Keep serialVersionUID fixed so stored show lists still deserialize.
 */
public class ShowList extends BaseList<CurrentShow> implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The show on air now is the last one that has started; 0 when none has started yet.
	 */
	public int getCurrentShowPosition() {
		int position = 0;
		for (int i = 0; i < size(); i++) {
			if (get(i).hasStarted()) {
				position = i;
			}
		}
		return position;
	}

}
