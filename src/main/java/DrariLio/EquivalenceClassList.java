/*
 * Groups EqualityConstraint objects into disjoint equivalence classes, stored as a list of
 * HashSets. union builds and merges the sets; the lookup methods scan every set to find column
 * uses by table name or to swap a use for another use in the same class on a different table, and
 * removeSingletons drops sets with fewer than two members.
 */
package DrariLio;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

class EquivalenceClassList
  extends ArrayList<HashSet<EqualityConstraint>>
{
  // Puts lhs into the class of rhs, merging the two classes when both exist
  public void union(EqualityConstraint lhs, EqualityConstraint rhs)
  {
    HashSet rhsElement = null;
    for (HashSet set : this)
    {
      if (set.contains(rhs))
      {
        rhsElement = set;
        break;
      }
    }
    if (rhsElement != null)
    {
      HashSet lhsElement = null;
      for (HashSet set : this)
      {
        if (set.contains(lhs))
        {
          lhsElement = set;
          break;
        }
      }
      // lhs belongs to no class, or already shares rhs's class: adding it is enough, since a
      // HashSet ignores duplicates.
      if ((lhsElement == null) || (lhsElement == rhsElement))
      {
        rhsElement.add(lhs);
        return;
      }
      // Merge, e.g. classes {a,b} and {c,d} with union(c,a) become one set {a,b,c,d}, and the old
      // {c,d} set is removed from the list.
      for (EqualityConstraint ec : (HashSet<EqualityConstraint>) lhsElement)
      {
        rhsElement.add(ec);
      }
      remove(lhsElement);
    }
    else
    {
      HashSet element = new HashSet();
      element.add(rhs);
      add(element);
      // The recursive call now finds the new {rhs} set, so it ends in the first branch.
      union(lhs, rhs);
    }
  }

  /**
   * Concatenates lookupUses for each reference in order; returns null, not an empty list, when
   * nothing matches, and repeats uses for repeated references.
   */
  public List<ColumnUse> lookupUsesForList(List<ColumnRef> references)
  {
    List<ColumnUse> results = null;
    for (ColumnRef target : references)
    {
      List<ColumnUse> uses = lookupUses(target);
      if (uses != null)
      {
        if (results == null) {
          results = new ArrayList();
        }
        for (ColumnUse alternative : uses) {
          results.add(alternative);
        }
      }
    }
    return results;
  }

  /**
   * Collects the use of every constraint in every class whose table name matches target's name by
   * StringUtil.namesEqual; null when none match.
   */
  public List<ColumnUse> lookupUses(ColumnRef target)
  {
    List<ColumnUse> results = null;
    for (HashSet equivalenceClass : this) {
      for (EqualityConstraint constraint : (HashSet<EqualityConstraint>) equivalenceClass)
      {
        ColumnUse u = constraint.getUse();
        if (!StringUtil.namesEqual(u.getTable().getName(), target.getName())) {
          continue;
        }
        if (results == null) {
          results = new ArrayList();
        }
        results.add(u);
      }
    }
    return results;
  }

  public ColumnUse findAlternative(ColumnUse target, ColumnRef replacement)
  {
    HashSet foundIn = null;
    ColumnUse foundUse = null;
    // The break ends only the inner loop, so a match in a later class replaces one found in an
    // earlier class.
    for (HashSet equivalenceClass : this) {
      for (EqualityConstraint constraint : (HashSet<EqualityConstraint>) equivalenceClass)
      {
        ColumnUse u = constraint.getUse();
        if ((StringUtil.namesEqual(u.getColumnName(), target.getColumnName())) && (StringUtil.namesEqual(u.getTable().getName(), target.getTable().getName())))
        {
          foundIn = equivalenceClass;
          foundUse = u;
          break;
        }
      }
    }
    if (foundIn == null) {
      return null;
    }
    for (EqualityConstraint ec1 : (HashSet<EqualityConstraint>) foundIn)
    {
      ColumnUse ucheck = ec1.getUse();
      // Returns a different use object from the same class whose table is named by replacement, or
      // null if that class has none.
      if ((foundUse != ucheck) &&
        (StringUtil.namesEqual(ucheck.getTable().getName(), replacement.getName())))
      {
        return ucheck;
      }
    }
    return null;
  }

  /**
   * Sets are collected first and removed afterwards, because removing from the list while
   * iterating it would throw ConcurrentModificationException.
   */
  public void removeSingletons()
  {
    List<HashSet<EqualityConstraint>> removeList = null;
    for (HashSet<EqualityConstraint> set : this) {
      if (set.size() < 2)
      {
        if (removeList == null) {
          removeList = new ArrayList();
        }
        removeList.add(set);
      }
    }
    if (removeList != null) {
      for (HashSet item : removeList) {
        remove(item);
      }
    }
  }
}
