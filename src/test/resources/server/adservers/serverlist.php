ads.example.com
banners.example.org
