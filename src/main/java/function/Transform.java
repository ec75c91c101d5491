package function;

public interface Transform {
  Object apply(Object value);
}
