/*
 * Serializable list of UpcomingShow that adds only a serialVersionUID to BaseList.
 */
package lt.brinoria.android.common.model;

import java.io.Serializable;

public class UpcomingShowList extends BaseList<UpcomingShow> implements Serializable {

	private static final long serialVersionUID = 1L;

}
