/*
 * Converts transport priorities to stored integers and back, using two static tables filled once
 * at class load.
 */
package app.priority;

import android.util.SparseArray;

import com.google.android.datatransport.Priority;

import java.util.HashMap;

/**
 * Maps priorities to integer values and back.
 */
public final class PriorityMapping {
  public static HashMap<Priority, Integer> priorityToValue = new HashMap<>();
  public static SparseArray<Priority> valueToPriority = new SparseArray<>();
  static {
    priorityToValue.put(Priority.DEFAULT, 0);
    priorityToValue.put(Priority.VERY_LOW, 1);
    priorityToValue.put(Priority.HIGHEST, 2);

    // Builds the reverse table from the forward map, so the two stay consistent as long as every
    // integer is distinct.
    for (Priority priority : priorityToValue.keySet()) {
      valueToPriority.append(priorityToValue.get(priority), priority);
    }
  }

  /**
   * Any priority outside the three mapped ones throws IllegalStateException instead of returning a
   * default.
   */
  public static int getValue(Priority priority) {
    Integer value = priorityToValue.get(priority);
    if (value == null) {
      throw new IllegalStateException(
          "PriorityMapping is missing known Priority value " + priority);
    }
    return value;
  }

  /**
   * Only 0, 1 and 2 resolve; any other value throws IllegalArgumentException.
   */
  public static Priority getPriority(int value) {
    Priority priority = valueToPriority.get(value);
    if (priority == null) {
      throw new IllegalArgumentException("Unknown Priority for value " + value);
    }
    return priority;
  }
}
