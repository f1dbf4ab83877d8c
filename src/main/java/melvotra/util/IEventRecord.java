package melvotra.util;

import java.util.Collection;
import java.util.Set;
import java.util.function.Predicate;

public interface IEventRecord<ObjT> {

  public IEventRecord<ObjT> filter(Predicate<? super ObjT> p);


  public boolean  isModified();
  public boolean    hasAddedObjs();
  public Set<ObjT>  getAddedObjs();
  public boolean    hasRemovedObjs();
  public Set<ObjT>  getRemovedObjs();
  public boolean    hasChangedObjs();
  public Set<Object>  getChanges();
  public void       getChanges(Object objT, Collection<Object> ret);
  public boolean    hasChangedObjs(Object... objTs);
  public boolean    hasChangedObjs(Predicate<Object> desc);
  public boolean    areChangesExclusiveTo(Object... objTs);
  public boolean    areChangesExclusiveTo(Predicate<Object> desc);
  public Set<ObjT>  getChangedObjs(Object... objTs);
  public Set<ObjT>  getChangedNotOfType(Object... objTs);
  public Set<ObjT>  getChangedObjs(Predicate<Object> desc);
  public boolean    isChanged(Object objT);
  public boolean    containsChange(Object objT);
  public boolean    isChanged(Object newValue, Object oldValue);

  public boolean    areAddsOnly();
  public boolean    areRemovesOnly();
  public boolean    areChangesOnly();
}
