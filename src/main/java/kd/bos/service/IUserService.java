package kd.bos.service;

/**
 * The user service of a view: facts about the current user that data permission rules refer
 * to. A view offers it through {@code getService(IUserService.class)}.
 */
public interface IUserService {
}
