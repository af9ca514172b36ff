package oracle.ias.upgrade.config.discoverer;

/**
 * One preference of the upgrade template: its default value, and whether it is internal or
 * removed. The item files it under its type and key.
 */
class Pref
{
  private final String defaultValue;
  private final boolean internal;
  private final boolean removed;

  Pref(String type, String key, String defaultValue, boolean internal, boolean removed)
  {
    this.defaultValue = defaultValue;
    this.internal = internal;
    this.removed = removed;
  }

  String getDefaultValue()
  {
    return defaultValue;
  }

  boolean isInternal()
  {
    return internal;
  }

  boolean isRemoved()
  {
    return removed;
  }
}
