package org.sytenia.core;

/**
 * The robot as a control screen sees it: its model code and its elements by id.
 */
public interface Robot {
	/**
	 * @return the model code (516 Hamster, 521 Turtle, ...)
	 */
	int getId();

	/**
	 * @param id element id (0x400000, 0x900002, ...)
	 * @return the element, or null when the robot has none with that id
	 */
	Device findDevice(int id);
}
