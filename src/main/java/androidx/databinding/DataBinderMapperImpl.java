package androidx.databinding;

// Stands in for the generated mapper that DataBindingUtil loads; it chains the app's mapper.
public class DataBinderMapperImpl extends MergedDataBinderMapper
{
    DataBinderMapperImpl()
    {
        addMapper(new com.selvinia.resortapp.DataBinderMapperImpl());
    }
}
