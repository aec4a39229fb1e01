package androidx.databinding;

/**
 * The mapper that DataBindingUtil instantiates by this name. The data binding compiler of a
 * Gradle build generates it; this Maven build has none, so it is written here as that compiler
 * writes it: it merges the app's mapper, which brings in its own dependencies.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.zalmefen.hcvmentertainer.DataBinderMapperImpl());
    }
}
