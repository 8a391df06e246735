package kd.bos.service;

/**
 * The time service of a view: the time zone and clock the view's data permission rules are
 * judged with. A view offers it through {@code getService(ITimeService.class)}.
 */
public interface ITimeService {
}
