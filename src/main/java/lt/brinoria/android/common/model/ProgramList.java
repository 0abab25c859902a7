/*
 * Serializable list of Program that adds only a serialVersionUID to BaseList.
 */
package lt.brinoria.android.common.model;

import java.io.Serializable;

public class ProgramList extends BaseList<Program> implements Serializable {

	private static final long serialVersionUID = 1L;

}
