package kd.bos.service.metadata;

/**
 * Tells which class builds the runtime metadata of flex forms.
 */
public interface RuntimeFlexMetaService {

	/**
	 * The fully qualified name of the class that builds flex form metadata.
	 */
	String getRuntimeFlexMetaClassName();
}
