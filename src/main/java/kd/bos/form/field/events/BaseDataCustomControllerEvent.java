/*
 * Carries a base data F7 filter request from its source to listeners, who read the list show
 * parameter, the calling source and method, and add QFilter conditions or set column ordering. The
 * constructors differ only in how many optional values they fill, and any left out stay null.
 * Filters accumulate in one mutable list in the order they are added, and getQfilters returns that
 * same list, so changes made through it are seen by anyone who reads the event afterward.
 */
package kd.bos.form.field.events;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.sdk.annotation.SdkPublic;

/**
 * basedata custom controller event.<br/>
 * 基础资料F7过滤事件的事件类。
 */
@SdkPublic
public class BaseDataCustomControllerEvent extends EventObject {
	private static final long serialVersionUID = 1L;
	
	private final ListShowParameter listShowParameter;
	
	/**
	 * Null when the two-argument constructor is used.
	 */
	private BasedataControllerSourceEnum sourceEnum;
	
	private String sourceMethod;
	//获取调用来源
	public BasedataControllerSourceEnum getSourceEnum() {
		return sourceEnum;
	}

	public BaseDataCustomControllerEvent(Object source, ListShowParameter listShowParameter) {
		super(source);
		this.listShowParameter = listShowParameter;
	}

	public BaseDataCustomControllerEvent(Object source, ListShowParameter listShowParameter,BasedataControllerSourceEnum sourceEnum) {
		super(source);
		this.listShowParameter = listShowParameter;
		this.sourceEnum = sourceEnum;
	}
	
	public BaseDataCustomControllerEvent(Object source, ListShowParameter listShowParameter,BasedataControllerSourceEnum sourceEnum,String filterColumnOrderBy) {
		super(source);
		this.listShowParameter = listShowParameter;
		this.sourceEnum = sourceEnum;
		this.filterColumnOrderBy=filterColumnOrderBy;
	}
	public BaseDataCustomControllerEvent(Object source, ListShowParameter listShowParameter, BasedataControllerSourceEnum sourceEnum,String filterColumnOrderBy, String sourceMethod) {
		super(source);
		this.listShowParameter = listShowParameter;
		this.sourceEnum = sourceEnum;
		this.filterColumnOrderBy = filterColumnOrderBy;
		this.sourceMethod = sourceMethod;
	}

	/**
	 * get list show parameter.
	 * 
	 * @return return list show parameter.
	 * 		
	 */
	public ListShowParameter getListShowParameter() {
		return listShowParameter;
	}
	
	/**
	 * Starts empty and is never reassigned, so addQFilter and addQFilters need no setup.
	 */
	private List<QFilter> qfilters = new ArrayList<>();
	
	private String filterColumnOrderBy;
	
	/**
	 * 获取过滤条件
	 * 
	 * @return the qfilters
	 * 		
	 */
	public List<QFilter> getQfilters() {
		return qfilters;
	}
	
	/**
	 * 添加过滤条件
	 * 
	 * @param qfilters the qfilters to add
	 */
	public void addQFilters(List<QFilter> qfilters) {
		// A null list argument makes addAll throw NullPointerException, while null elements inside
		// a list are kept.
		this.qfilters.addAll(qfilters);
	}
	
	/**
	 * 添加过滤条件
	 * 
	 * @param qfilter the qfilter to add
	 */
	public void addQFilter(QFilter qfilter) {
		// Null is accepted and stored as an entry like any other.
		this.qfilters.add(qfilter);
	}
	//获取列排序信息
	public String getFilterColumnOrderBy() {
		return filterColumnOrderBy;
	}
	//设置列的排序顺序信息
	public void setFilterColumnOrderBy(String filterColumnOrderBy) {
		this.filterColumnOrderBy = filterColumnOrderBy;
	}

	/**
	 * Null unless the five-argument constructor was used, since no other constructor or setter
	 * assigns it.
	 */
	public String getSourceMethod() {
		return sourceMethod;
	}
}
