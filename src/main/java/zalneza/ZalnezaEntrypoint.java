package zalneza;

/** Implemented by classes listed under Zalneza's unique entrypoint. */
public interface ZalnezaEntrypoint {
	/**
	 * Called during client initialization, after DonutMoneyAutomation.instance() has run.
	 */
	void onInitializeZalneza();
}
