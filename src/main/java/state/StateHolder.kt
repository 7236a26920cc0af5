package state

/** Holder of CommonUtils' shared state; it carries no members of its own. */
class StateHolder
