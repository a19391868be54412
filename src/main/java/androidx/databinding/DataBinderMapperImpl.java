package androidx.databinding;

/**
 * The mapper that DataBindingUtil loads, as the data-binding compiler writes it: it hands on to the
 * app's mapper of the bound layouts.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.tiktokio.tiktokdownloader.tiktokvideodownloader.DataBinderMapperImpl());
    }
}
