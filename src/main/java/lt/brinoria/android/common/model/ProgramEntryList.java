/*
 * Serializable list of ProgramEntry that adds only a serialVersionUID to BaseList.
 */
package lt.brinoria.android.common.model;

import java.io.Serializable;

public class ProgramEntryList extends BaseList<ProgramEntry> implements Serializable {

	private static final long serialVersionUID = 1L;

}
