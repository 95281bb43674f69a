package androidx.databinding;

/**
 * The application's mapper, which DataBindingUtil loads by this name. The app's mapper brings in
 * the library modules' mappers through collectDependencies.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new com.valrotor.bbmap.DataBinderMapperImpl());
  }
}
