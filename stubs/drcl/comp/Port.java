/*
 * Stand-in for J-Sim's Port (J-Sim is the host, a network simulator that no
 * registry serves). Written from Agent_Source's calls, where it is only the
 * type of the port that data arrives at.
 */
package drcl.comp;

public class Port {
}
