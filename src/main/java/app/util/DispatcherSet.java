/*
 * Holds a singleton and three Dispatcher constants that are copied once at class initialization;
 * getPrimary instead reads the field in PrimaryDispatcherLoader on every call.
 */
package app.util;

public final class DispatcherSet {
  public static final DispatcherSet INSTANCE = new DispatcherSet();

  public static final Dispatcher FIRST = FirstDispatcher.DISPATCHER;

  public static final Dispatcher SECOND = SecondDispatcher.DISPATCHER;

  public static final Dispatcher THIRD = ThirdDispatcher.DISPATCHER;

  public static final Dispatcher getThird() {
    return THIRD;
  }

  public static final PrimaryDispatcher getPrimary() {
    return PrimaryDispatcherLoader.dispatcher;
  }
}
