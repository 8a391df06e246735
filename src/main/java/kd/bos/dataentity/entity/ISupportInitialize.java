package kd.bos.dataentity.entity;

/**
 * An object that is filled in a batch between {@link #beginInit()} and {@link #endInit()}.
 */
public interface ISupportInitialize {

	void beginInit();

	void endInit();

	boolean isInitialized();
}
