/*
 * Empty generic ArrayList subtype that the typed model lists extend, adding no behaviour.
 */
package lt.brinoria.android.common.model;

import java.util.ArrayList;

public abstract class BaseList<T> extends ArrayList<T> {
}
