/*
 * Declares an empty class with no fields or methods.
 */
package brasano;

public class MyMethods {
	
}
