package kd.bos.entity;

/**
 * Runtime type of a query entity: a main entity joined from other entities for lists and reports.
 */
public class QueryEntityType extends MainEntityType {
}
