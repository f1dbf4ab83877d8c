/*
 * Read-only view of one batch of events over objects of type ObjT. It reports which objects were
 * added, removed or changed and which change descriptors apply, and can be queried per object, per
 * descriptor list or per predicate. Implementations decide the exact semantics.
 */
package melvotra.util;

import java.util.Collection;
import java.util.Set;
import java.util.function.Predicate;

public interface IEventRecord<ObjT> {

  /**
   * Returns a record narrowed to the objects that the predicate accepts.
   */
  public IEventRecord<ObjT> filter(Predicate<? super ObjT> p);


  public boolean  isModified();
  public boolean    hasAddedObjs();
  public Set<ObjT>  getAddedObjs();
  public boolean    hasRemovedObjs();
  public Set<ObjT>  getRemovedObjs();
  public boolean    hasChangedObjs();
  public Set<Object>  getChanges();
  public void       getChanges(Object objT, Collection<Object> ret);
  public boolean    hasChangedObjs(Object... changes);
  public boolean    hasChangedObjs(Predicate<Object> filter);
  public boolean    areChangesExclusiveTo(Object... changes);
  public boolean    areChangesExclusiveTo(Predicate<Object> filter);
  public Set<ObjT>  getChangedObjs(Object... changes);
  public Set<ObjT>  getChangedNotOfType(Object... changes);
  public Set<ObjT>  getChangedObjs(Predicate<Object> filter);
  public boolean    isChanged(Object objT);
  public boolean    containsChange(Object evt);
  public boolean    isChanged(Object obj, Object evt);

  public boolean    areAddsOnly();
  public boolean    areRemovesOnly();
  public boolean    areChangesOnly();
}
