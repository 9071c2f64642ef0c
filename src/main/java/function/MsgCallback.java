/*
 * Declares one callback taking a type code, two ids and an object, returning an int.
 */
package function;

public interface MsgCallback
{
	int ActiveCallBack(int stype, int id, int id2, Object target);
}
