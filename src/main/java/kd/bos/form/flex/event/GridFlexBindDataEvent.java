package kd.bos.form.flex.event;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.control.EntryData;
import kd.bos.form.flex.PartialFlexMeta;

/**
 * Raised for each flex column after an entry grid bound its rows: the grid (source), the flex
 * control's key, the form's data entity, the rows sent to the client and the partial flex
 * metadata the service may add to.
 */
public class GridFlexBindDataEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final String key;

	private final DynamicObject dataEntity;

	private EntryData clientData;

	private PartialFlexMeta partialFlex;

	public GridFlexBindDataEvent(Object source, String key, DynamicObject dataEntity) {
		super(source);
		this.key = key;
		this.dataEntity = dataEntity;
	}

	/**
	 * The key of the flex control.
	 */
	public String getKey() {
		return key;
	}

	public DynamicObject getDataEntity() {
		return dataEntity;
	}

	/**
	 * The entry data sent to the client.
	 */
	public EntryData getClientData() {
		return clientData;
	}

	public void setClientData(EntryData clientData) {
		this.clientData = clientData;
	}

	/**
	 * The partial flex metadata sent to the client after the bind.
	 */
	public PartialFlexMeta getPartialFlex() {
		return partialFlex;
	}

	public void setPartialFlex(PartialFlexMeta partialFlex) {
		this.partialFlex = partialFlex;
	}
}
