/*
 * Serializable list of Genre that adds only a serialVersionUID to BaseList.
 */
package lt.brinoria.android.common.model;

import java.io.Serializable;

public class GenreList extends BaseList<Genre> implements Serializable {

	private static final long serialVersionUID = 1L;

}
