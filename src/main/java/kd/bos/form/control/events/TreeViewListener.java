package kd.bos.form.control.events;

import java.util.List;
import kd.sdk.annotation.SdkPublic;

/**
 * Listens for the folding of tree nodes.
 */
@SdkPublic
public interface TreeViewListener {

	/**
	 * Nodes were expanded or collapsed.
	 */
	void changeFoldingStatus(List<String> expandNodes, List<String> collapseNodes);
}
