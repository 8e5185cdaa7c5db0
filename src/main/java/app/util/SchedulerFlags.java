package app.util;

public final class SchedulerFlags { }
