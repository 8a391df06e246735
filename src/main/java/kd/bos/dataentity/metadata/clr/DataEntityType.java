package kd.bos.dataentity.metadata.clr;

import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.ISimpleProperty;

/**
 * The data entity type of a Java bean class: its properties are the getters marked with the
 * property annotations (see {@link kd.bos.dataentity.utils.OrmUtils#getDataEntityType(Class)}).
 * The name is the simple class name.
 */
public class DataEntityType implements IDataEntityType {

	private final Class<?> beanClass;

	private final DataEntityPropertyCollection properties = new DataEntityPropertyCollection();

	public DataEntityType(Class<?> beanClass) {
		this.beanClass = beanClass;
	}

	/**
	 * The bean class this type describes.
	 */
	public Class<?> getBeanClass() {
		return beanClass;
	}

	@Override
	public String getName() {
		return beanClass.getSimpleName();
	}

	@Override
	public LocaleString getDisplayName() {
		return null;
	}

	/**
	 * Bean types are not nested in another type.
	 */
	@Override
	public IDataEntityType getParent() {
		return null;
	}

	@Override
	public DataEntityPropertyCollection getProperties() {
		return properties;
	}

	/**
	 * Beans have no primary key property.
	 */
	@Override
	public ISimpleProperty getPrimaryKey() {
		return null;
	}

	@Override
	public String getAlias() {
		return null;
	}

	/**
	 * A new bean created with the no-argument constructor.
	 */
	@Override
	public Object createInstance() {
		return TypesContainer.createInstance(beanClass);
	}

	@Override
	public String toString() {
		return beanClass.getName();
	}
}
