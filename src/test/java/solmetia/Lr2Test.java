/*
 * Tests how lr2 walks field paths on Node objects. Dots step into nested fields, super. steps into
 * the superclass, and [n] indexes arrays at any depth. Text given to the setter is converted to
 * the target field's type.
 */
package solmetia;

import static org.junit.Assert.*;

import org.junit.Test;

/**
 * lr2's path rules: fields, "super.", [n] indexers and primitive values parsed from text.
 */
public class Lr2Test {

	static class Base {
		int hidden = 1;
	}

	/**
	 * hidden is declared on Base, so a path reaches it only through super.
	 */
	static class Node extends Base {
		int n = 2;
		char ch = 'a';
		boolean flag;
		double d;
		long[] values = {10, 20};
		int[][] grid = {{1, 2}, {3, 4}};
		Object[] items;
		Node next;
	}

	@Test
	public void fieldsAndPrimitivesFromText() throws Exception {
		Node node = new Node();
		node.next = new Node();
		assertEquals(2, lr2.fieldGetter(node, "n"));
		lr2.fieldSetter(node, "next.n", "5");
		assertEquals(5, node.next.n);
		// "xyz" sets ch to its first character, and "TRUE" sets flag, so boolean text is read
		// without regard to case.
		lr2.fieldSetter(node, "ch", "xyz");
		lr2.fieldSetter(node, "flag", "TRUE");
		lr2.fieldSetter(node, "d", "2.5");
		assertEquals('x', node.ch);
		assertTrue(node.flag);
		assertEquals(2.5, node.d, 0);
		lr2.fieldSetter(node, "next", null);
		assertNull(node.next);
	}

	@Test
	public void superAndMissingField() throws Exception {
		Node node = new Node();
		assertEquals(1, lr2.fieldGetter(node, "super.hidden"));
		lr2.fieldSetter(node, "super.hidden", "9");
		assertEquals(9, node.hidden);
		NoSuchFieldException e = assertThrows(NoSuchFieldException.class, () -> lr2.fieldGetter(node, "hidden"));
		assertEquals("hidden", e.getMessage());
	}

	@Test
	public void indexers() throws Exception {
		Node node = new Node();
		node.items = new Object[] {new Node()};
		// An element of a long[] comes back boxed as a Long, hence 20L.
		assertEquals(20L, lr2.fieldGetter(node, "values[1]"));
		lr2.fieldSetter(node, "values[0]", "7");
		assertEquals(7, node.values[0]);
		assertEquals(3, lr2.fieldGetter(node, "grid[1][0]"));
		lr2.fieldSetter(node, "items[0].n", "8");
		assertEquals(8, ((Node) node.items[0]).n);
		assertThrows(ArrayIndexOutOfBoundsException.class, () -> lr2.fieldGetter(node, "values[2]"));
	}
}
