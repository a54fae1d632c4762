/*
 * Reads and writes values deep inside an object graph by reflection, following a path string such
 * as "items[1].name" or "super.count" from a root object. fieldGetter and fieldSetter both hand
 * the path to fieldGetterInternal, which walks it one segment at a time and recurses until a
 * single field or array slot is left. That slot comes back wrapped in a FieldWrapper, which does
 * the final typed read or write. Writes to primitive targets expect the value as a String and
 * parse it; object-typed targets take the value as given.
 */
package solmetia;

import java.lang.reflect.Array;
import java.lang.reflect.Field;

public class lr2 
{
	/**
	 * Resolves the path to a wrapper, then writes through it, so every segment before the last is
	 * only read, never assigned.
	 */
	public static void fieldSetter(Object subject, String path, Object value) throws NoSuchFieldException, IllegalAccessException,
			ArrayIndexOutOfBoundsException
	{
		try
		{
			FieldWrapper fw = fieldGetterInternal(subject, null, path);
			fw.set(value);
		}
		catch (ArrayIndexOutOfBoundsException e)
		{
			throw new ArrayIndexOutOfBoundsException(e.getMessage());
		}
		catch (IllegalAccessException e)
		{
			throw new IllegalAccessException(e.getMessage());
		}
		catch (NoSuchFieldException e)
		{
			throw new NoSuchFieldException(e.getMessage());
		}
	}

	/**
	 * Same path walk as fieldSetter, but reads the final slot; primitive fields and array elements
	 * come back boxed, for example an int field yields an Integer.
	 */
	public static Object fieldGetter(Object subject, String path) throws IllegalAccessException, NoSuchFieldException,
			ArrayIndexOutOfBoundsException
	{
		try
		{
			FieldWrapper fw = fieldGetterInternal(subject, null, path);
			return fw.get();
		}
		catch (ArrayIndexOutOfBoundsException e)
		{
			throw new ArrayIndexOutOfBoundsException(e.getMessage());
		}
		catch (IllegalAccessException e)
		{
			throw new IllegalAccessException(e.getMessage());
		}
		catch (NoSuchFieldException e)
		{
			throw new NoSuchFieldException(e.getMessage());
		}
	}

	/**
	 * Recursive walk of one path segment per call. Trace for "items[1].name": dotIdx is 8 and the
	 * first '[' is at 5, so field "items" is read and "[1].name" recurses; there ']' is at 2, not
	 * the last character, so element 1 is fetched and ".name" recurses; the leading dot is
	 * stripped and "name", with no dot or bracket, becomes a FieldWrapperField. A null subject
	 * fails at getClass unless cast was supplied.
	 */
	private static FieldWrapper fieldGetterInternal(Object subject, Class cast, String path)
			throws NoSuchFieldException, IllegalAccessException, ArrayIndexOutOfBoundsException
	{
		// Segments after an array index keep their dot, as in "[1].name", so it is dropped here
		// before searching for the next dot.
		if (path.startsWith(".")) path = path.substring(1);

		int dotIdx = path.indexOf('.');
		boolean isArray = path.startsWith("[");

		// cast is non-null only right after a "super" segment, so lookups then search the
		// superclass instead of the runtime class.
		Class currentClassContext = (cast == null ? subject.getClass() : cast);

		if (isArray)
		{
			int arrayIdxLast = path.indexOf(']');
			// The index text between '[' and the first ']' must be a plain integer; "[x]" throws
			// NumberFormatException, and a missing ']' makes substring throw.
			int numIdx = Integer.parseInt(path.substring(1, arrayIdxLast));

			// For "[1][2]" the first ']' is at 2 while the length is 6, so element 1 is fetched
			// and "[2]" is resolved against it; this is how multidimensional arrays are walked.
			if (arrayIdxLast != path.length() - 1) // more to come?
			{
				return fieldGetterInternal(Array.get(subject, numIdx), null, path
						.substring(arrayIdxLast + 1));
			}
			else
			// last array statement, return the array wrapper
			{
				return new FieldWrapperArray(subject, numIdx);
			}
		}
		else if (dotIdx == -1) // last statement => return field wrapper
		{
			int arrayIdx = path.indexOf('[');

			if (arrayIdx == -1) // not an array
			{
				// getDeclaredField finds only fields declared by this exact class, not inherited
				// ones; an inherited field must be reached with a "super." prefix.
				Field f = currentClassContext.getDeclaredField(path);
				f.setAccessible(true);

				return new FieldWrapperField(subject, f);
			}
			else // field name followed by array indexer
			{
				String fieldName = path.substring(0, arrayIdx);
				Field f = currentClassContext.getDeclaredField(fieldName);
				f.setAccessible(true);

				Object destination = f.get(subject);
				// The remaining "[n]..." text is resolved against the array held by the field, so
				// the wrapper returned targets an element, not the field.
				return fieldGetterInternal(destination, null, path.substring(arrayIdx));
			}
		}
		else
		// not the last statement
		{
			String fieldName = path.substring(0, dotIdx);
			Object destination;

			// check for array indexer coming before dot (thus being the id-entified object)
			int arrayIdx = path.indexOf('[');

			// A bracket before the first dot means this segment is an indexed field such as
			// "items[1]" and the dot belongs to a later segment.
			if (arrayIdx != -1 && arrayIdx < dotIdx)
			{
				fieldName = path.substring(0, arrayIdx);
				Field f = currentClassContext.getDeclaredField(fieldName);
				f.setAccessible(true);

				destination = f.get(subject);
				return fieldGetterInternal(destination, null, path.substring(arrayIdx));
			}

			// treat "super" as an 'object'
			if ("super".equals(fieldName))
			{
				// "super" reads no field: the same object is kept, only the lookup class moves up
				// one level, and "super.super.x" climbs two levels because the next call starts
				// from this cast.
				cast = currentClassContext.getSuperclass();
				destination = subject;
			}
			else
			{
				// Any real field resets the lookup class, so the next segment is searched in the
				// runtime class of the value just read.
				cast = null;

				Field f = currentClassContext.getDeclaredField(fieldName);
				f.setAccessible(true);

				destination = f.get(subject);
			}

			return fieldGetterInternal(destination, cast, path.substring(dotIdx + 1));
		}
	}
	
	
	/**
	 * Binds one resolved slot to the object that holds it, so the caller can read or write it
	 * without walking the path again.
	 */
	abstract static class FieldWrapper
	{
		/**
		 * Primitive class objects matched with equals to pick the typed accessor; the boxed
		 * classes such as Integer fall into the Object branch instead.
		 */
		static final Class BOOLEANC = boolean.class;
		static final Class BYTEC = byte.class;
		static final Class CHARC = char.class;
		static final Class DOUBLEC = double.class;
		static final Class FLOATC = float.class;
		static final Class INTC = int.class;
		static final Class LONGC = long.class;
		static final Class SHORTC = short.class;

		/**
		 * The object holding the slot: the array for FieldWrapperArray, the instance that owns the
		 * field for FieldWrapperField.
		 */
		final Object subject;

		protected FieldWrapper(Object subject)
		{
			this.subject = subject;
		}
		
		abstract void set(Object value) throws IllegalAccessException;
		
		protected abstract Object get() throws IllegalAccessException;
	}
	
	/**
	 * Slot at position entry of the array in subject; an index outside the array's bounds makes
	 * java.lang.reflect.Array throw ArrayIndexOutOfBoundsException on the first get or set.
	 */
	static class FieldWrapperArray extends FieldWrapper
	{
		private final int entry;

		public FieldWrapperArray(Object subject, int entry)
		{
			super(subject);
			this.entry = entry;
		}

		void set(Object value) throws IllegalAccessException
		{
			Class type = subject.getClass().getComponentType();
			// For a reference component type such as String or Integer the value is stored as
			// given; isAssignableFrom is false for every primitive class, so primitives fall
			// through to the parse branches.
			if (Object.class.isAssignableFrom(type))
			{
				Array.set(subject, entry, value);
			}
			else if (CHARC.equals(type))
			{
				// Only the first character of the String is kept, so "xyz" stores 'x' and an empty
				// String throws.
				Array.setChar(subject, entry, ((String) value).charAt(0));
			}
			else if (INTC.equals(type))
			{
				Array.setInt(subject, entry, Integer.parseInt((String) value));
			}
			else if (BYTEC.equals(type))
			{
				Array.setByte(subject, entry, Byte.parseByte((String) value));
			}
			else if (BOOLEANC.equals(type))
			{
				// parseBoolean gives true only for "true" in any case; every other text, including
				// "yes" or "1", stores false.
				Array.setBoolean(subject, entry, Boolean.parseBoolean((String) value));
			}
			else if (LONGC.equals(type))
			{
				Array.setLong(subject, entry, Long.parseLong((String) value));
			}
			else if (DOUBLEC.equals(type))
			{
				Array.setDouble(subject, entry, Double.parseDouble((String) value));
			}
			else if (FLOATC.equals(type))
			{
				Array.setFloat(subject, entry, Float.parseFloat((String) value));
			}
			else if (SHORTC.equals(type))
			{
				Array.setShort(subject, entry, Short.parseShort((String) value));
			}
			else throw new RuntimeException("illegal type, not one of the predefined values! value:" + type);
		}

		protected Object get()
		{
			Class type = subject.getClass().getComponentType();
			if (Object.class.isAssignableFrom(type))
			{
				return Array.get(subject, entry);
			}
			else if (CHARC.equals(type))
			{
				return Array.getChar(subject, entry);
			}
			else if (INTC.equals(type))
			{
				return Array.getInt(subject, entry);
			}
			else if (BYTEC.equals(type))
			{
				return Array.getByte(subject, entry);
			}
			else if (BOOLEANC.equals(type))
			{
				return Array.getBoolean(subject, entry);
			}
			else if (LONGC.equals(type))
			{
				return Array.getLong(subject, entry);
			}
			else if (DOUBLEC.equals(type))
			{
				return Array.getDouble(subject, entry);
			}
			else if (FLOATC.equals(type))
			{
				return Array.getFloat(subject, entry);
			}
			else if (SHORTC.equals(type))
			{
				return Array.getShort(subject, entry);
			}
			else throw new RuntimeException("illegal type, not one of the predefined values! value:" + type);
		}
	}
	
	/**
	 * Slot for one reflected field of subject, made accessible by fieldGetterInternal before the
	 * wrapper is built.
	 */
	static class FieldWrapperField extends FieldWrapper
	{
		private final Field f;

		public FieldWrapperField(Object subject, Field f)
		{
			super(subject);
			this.f = f;
		}

		protected void set(Object value) throws IllegalAccessException
		{
			Class type = f.getType();
			// Same dispatch as the array wrapper: reference fields take the value unchanged,
			// primitive fields expect a String and parse it, so passing an Integer to an int field
			// fails the cast.
			if (Object.class.isAssignableFrom(type))
			{
				f.set(subject, value);
			}
			else if (CHARC.equals(type))
			{
				f.setChar(subject, ((String) value).charAt(0));
			}
			else if (INTC.equals(type))
			{
				f.setInt(subject, Integer.parseInt((String) value));
			}
			else if (BYTEC.equals(type))
			{
				f.setByte(subject, Byte.parseByte((String) value));
			}
			else if (BOOLEANC.equals(type))
			{
				f.setBoolean(subject, Boolean.parseBoolean((String) value));
			}
			else if (LONGC.equals(type))
			{
				f.setLong(subject, Long.parseLong((String) value));
			}
			else if (DOUBLEC.equals(type))
			{
				f.setDouble(subject, Double.parseDouble((String) value));
			}
			else if (FLOATC.equals(type))
			{
				f.setFloat(subject, Float.parseFloat((String) value));
			}
			else if (SHORTC.equals(type))
			{
				f.setShort(subject, Short.parseShort((String) value));
			}
			else throw new RuntimeException("illegal type, not one of the predefined values! value:" + type);
		}

		protected Object get() throws IllegalAccessException
		{
			Class type = f.getType();
			if (Object.class.isAssignableFrom(type))
			{
				return f.get(subject);
			}
			else if (CHARC.equals(type))
			{
				return f.getChar(subject);
			}
			else if (INTC.equals(type))
			{
				return f.getInt(subject);
			}
			else if (BYTEC.equals(type))
			{
				return f.getByte(subject);
			}
			else if (BOOLEANC.equals(type))
			{
				return f.getBoolean(subject);
			}
			else if (LONGC.equals(type))
			{
				return f.getLong(subject);
			}
			else if (DOUBLEC.equals(type))
			{
				return f.getDouble(subject);
			}
			else if (FLOATC.equals(type))
			{
				return f.getFloat(subject);
			}
			else if (SHORTC.equals(type))
			{
				return f.getShort(subject);
			}
			else throw new RuntimeException("illegal type, not one of the predefined values! value:" + type);
		}
	}
	
}
