/*
 * Node progress: processed once chained, completed once every parent is completed.
 */
package bravarix;

enum NodeState
{
	processed,
	completed
}
