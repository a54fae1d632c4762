/*
 * Holds one object set by loadObject and reads its members as text through lr2.fieldGetter;
 * loadObject must come first, or objectType throws NullPointerException.
 */
package code_gen;

import solmetia.lr2;

/**
 * Gives the members of a loaded object as text, for lr.value_check.
 */
public class ObjectParser {

	private Object object;

	public void loadObject(Object object) {
		this.object = object;
	}

	/**
	 * The value of the member that memberName addresses, by lr2's path rules.
	 */
	public String memberValue(String memberType, String memberName) throws Exception {
		// String.valueOf turns a null member into the text null.
		return String.valueOf(lr2.fieldGetter(object, memberName));
	}

	public String objectType() {
		return object.getClass().getName();
	}
}
