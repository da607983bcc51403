/*
 * Plain mutable holder for one attempt count with start and end times.
 */
package DrariLio;

class AttemptRecord
{
  long startTime = 0L;
  long endTime = 0L;
  int attempts;
}
