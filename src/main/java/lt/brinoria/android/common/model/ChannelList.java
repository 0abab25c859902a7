/*
 * Serializable list of Channel that adds only a serialVersionUID to BaseList.
 */
package lt.brinoria.android.common.model;

import java.io.Serializable;

public class ChannelList extends BaseList<Channel> implements Serializable {

	private static final long serialVersionUID = 1L;
	
}
