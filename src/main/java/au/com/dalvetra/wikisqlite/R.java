package au.com.dalvetra.wikisqlite;

public final class R {
	public static final class bool {
		public static final int has_title_table=0x7f0d0010;
	}
	public static final class drawable {
		public static final int ic_launcher=0x7f0200db;
	}
	public static final class integer {
		public static final int database_article_mode=0x7f0b0012;
		public static final int database_type=0x7f0b0014;
		public static final int database_version=0x7f0b0013;
	}
	public static final class layout {
		public static final int main=0x7f03003f;
	}
	public static final class string {
		public static final int app_name=0x7f08002c;
	}
	public static final class style {
		public static final int AppBaseTheme=0x7f070088;
		public static final int AppTheme=0x7f070089;
	}
};
