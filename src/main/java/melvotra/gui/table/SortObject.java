package melvotra.gui.table;

/**
 *  A class which wraps a comparable object along with an index
 *  that is to be used to store that objects location, when the
 *  order of the objects is changed.
 */
class  SortObject implements Comparable{

  private Comparable d_object;
  private int d_index;

  public SortObject(Comparable object, int index){
    d_object = object;
    d_index  = index;
  }

  public Comparable getObject(){
    return d_object;
  }

  public int getIndex(){
    return d_index;
  }

  @Override
  public int compareTo(Object obj){
    // Null values sort after all non-null values. Strings are compared ignoring case, so both
    // values must be Strings.
    SortObject compObj = (SortObject)obj;
    if(compObj.d_object==null && d_object==null)
      return 0;
    if(compObj.d_object==null)
      return -1;
    if(d_object==null)
      return  1;

    if(d_object instanceof String){
      return ((String)d_object).compareToIgnoreCase((String)compObj.d_object);
    }else{
      return d_object.compareTo(compObj.d_object);
    }
  }

}
