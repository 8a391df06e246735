package kd.bos.entity.flex;

/**
 * A kind of flex field (auxiliary properties, accounting dimensions...), with the class of the
 * service that handles its base data.
 */
public class FlexType {

	private int id;
	private String name;
	private String basedataService;

	public FlexType() {
	}

	public FlexType(int id, String name, String basedataService) {
		this.id = id;
		this.name = name;
		this.basedataService = basedataService;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/** Class name of the IFlexBasedataService of this type; blank for the default one. */
	public String getBasedataService() {
		return basedataService;
	}

	public void setBasedataService(String basedataService) {
		this.basedataService = basedataService;
	}
}
